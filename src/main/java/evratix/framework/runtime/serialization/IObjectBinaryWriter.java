/*
 * An IBinaryWriter that also writes whole objects through writeObject.
 */
package evratix.framework.runtime.serialization;

import evratix.framework.io.IBinaryWriter;

/**
 * 可写入对象的二进制写入器
 */
public interface IObjectBinaryWriter extends IBinaryWriter {
	public abstract void writeObject(Object value);
}

/*
 * An IBinaryReader that also reads whole objects, with one overload taking an existing object.
 */
package evratix.framework.runtime.serialization;

import evratix.framework.io.IBinaryReader;

/**
 * 可读取对象的二进制读取器
 */
public interface IObjectBinaryReader extends IBinaryReader {
	public abstract Object readObject();

	public abstract Object readObject(Object existsObj);
}

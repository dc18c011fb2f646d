/*
 * Types that read and write their own data through the object binary reader and writer.
 */
package evratix.framework.runtime.serialization;

/**
 * 自行读写二进制数据的可串行化对象
 */
public interface IBinarySerializable {
	public abstract void readObjectData(IObjectBinaryReader reader);

	public abstract void writeObjectData(IObjectBinaryWriter writer);
}

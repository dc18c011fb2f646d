package evratix.framework.io;

import java.math.BigDecimal;
import java.util.UUID;

import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;
import evratix.framework.system.IDisposable;

/**
 * Counterpart of IBinaryReader for writing the same typed values to a sink, with flush to push out
 * buffered output and close to release the sink. byteOrder tells how multi-byte values are laid
 * out.
 */
public interface IBinaryWriter extends IDisposable {

	public abstract ByteOrder byteOrder();

	public abstract void flush();

	public abstract void close();

	public abstract void writeBoolean(boolean value);

	public abstract void writeByte(byte value);

	/**
	 * Writes the whole array; the three-argument overload writes count bytes starting at index.
	 */
	public abstract void writeBytes(byte[] buffer);

	public abstract void writeBytes(byte[] buffer, int index, int count);

	public abstract void writeChar(char value);

	public abstract void writeDouble(double value);

	public abstract void writeDateTime(DateTime value);
	
	public abstract void writeSingle(float value);

	public abstract void writeDecimal(BigDecimal value);
	
	public abstract void writeInt16(short value);

	public abstract void writeInt32(int value);

	public abstract void writeInt64(long value);

	public abstract void writeUTF(String value);

	public abstract void writeGuid(UUID value);
}

package evratix.framework.io;

import java.math.BigDecimal;
import java.util.UUID;

import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;
import evratix.framework.system.IDisposable;

/**
 * Contract for reading typed values from a binary source: a boolean, a byte, 16-, 32- and 64-bit
 * integers, chars, floats, decimals, dates, GUIDs, strings and raw bytes. byteOrder reports how
 * multi-byte values are laid out, and available, skip and close work on the underlying source.
 */
public interface IBinaryReader extends IDisposable {

	public abstract ByteOrder byteOrder();

	public abstract boolean readBoolean();

	public abstract void close();

	public abstract byte readByte();

	public abstract int readBytes(byte[] buffer, int index, int count);

	public abstract byte[] readBytes(int count);

	public abstract char readChar();

	public abstract double readDouble();

	public abstract BigDecimal readDecimal();
	
	public abstract DateTime readDateTime();
	
	public abstract float readSingle();

	public abstract short readInt16();

	public abstract int readInt32();

	public abstract long readInt64();

	public abstract String readUTF();

	public abstract UUID readGuid();

	public abstract long available();

	public abstract long skip(long offsetSkip);
}

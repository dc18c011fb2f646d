package evratix.framework.io;

import evratix.framework.system.IDisposable;

/**
 * Contract for a positioned byte stream: reads and writes at the current position, length and
 * position accessors, seek relative to a SeekOrigin, and canRead, canWrite and canSeek to report
 * which operations an implementation allows.
 */
public interface IStream extends IDisposable
{
	public abstract void close();

	public abstract void flush();
	
	public abstract void write(byte[] buffer,int offset,int count);
	
	public abstract void writeByte(byte value);
	
	public abstract int read(byte[] buffer,int offset,int count);
	
	public abstract int readByte();
	
	public abstract boolean canWrite();
	
	public abstract boolean canRead();
	
	public abstract boolean canSeek();
	
	public abstract long getLength();
	
	public abstract void setLength(long value);
	
	public abstract long getPosition();
	
	public abstract void setPosition(long value);
	
	public abstract long seek(long offset,SeekOrigin origin);
}

/*
 * Writes typed values to a java.io.OutputStream. Each fixed-size value is encoded by the
 * BitConverter, little-endian by default, into a 16-byte scratch array, and only the bytes that
 * value needs are written. char, float and double go through the 16-, 32- and 64-bit integer
 * writers. A string is written as a 32-bit UTF-8 byte count followed by its bytes, encoded through
 * a 256-byte buffer created on first use. IOExceptions are routed to __Error.
 */
package evratix.framework.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.UUID;

import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;
import evratix.framework.text.Encoding;

public class OutputStreamBinaryWriter implements IBinaryWriter
{
	/**
	 * Strings whose UTF-8 form fits in this many bytes are encoded in a single call.
	 */
	private final static int LARGE_BYTE_BUFFER_SIZE=256;

	protected final byte[]	mBuffer= new byte[16];
	protected byte[]		mLargeByteBuffer;
	protected boolean		mIsDisposed;

	/**
	 * How many chars always fit in mLargeByteBuffer when encoded: 256 divided by the encoding's
	 * largest byte count for one char. It is set together with the buffer.
	 */
	private int				mMaxChars;

	private final OutputStream	mOutput;
	private final BitConverter	mBitConverter;


	public OutputStreamBinaryWriter(OutputStream output,BitConverter bitConverter)
	{
		if(output==null)
		{
			throw new NullPointerException("input");
		}
		if(bitConverter==null)
		{
			throw new NullPointerException("bitConverter");
		}
		mOutput=output;
		mBitConverter = bitConverter;
	}


	public OutputStreamBinaryWriter(OutputStream output)
	{
		this(output,BitConverter.littleEndian);
	}


	@Override
	public void writeBoolean(boolean value)
	{
		// A boolean takes exactly one byte, 1 or 0.
		writeByte(value?(byte)1:(byte)0);
	}

	@Override
	public void writeByte(byte value)
	{
		try
		{
			// OutputStream.write(int) writes the low 8 bits, so negative bytes come out unchanged.
			mOutput.write(value);
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}
	}

	@Override
	public void writeBytes(byte[] buffer)
	{
		if(buffer==null)
		{
			throw new NullPointerException("buffer");
		}

		writeBytes(buffer,0,buffer.length);
	}

	@Override
	public void writeBytes(byte[] buffer,int index,int count)
	{
		try
		{
			mOutput.write(buffer,index,count);
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}
	}

	@Override
	public void writeChar(char value)
	{
		writeInt16((short)value);
	}

	@Override
	public void writeDouble(double value)
	{
		writeInt64(Double.doubleToLongBits(value));
	}

	@Override
	public void writeDateTime(DateTime value)
	{
		// Only 8 of the 16 scratch bytes are sent for a DateTime; decimals and GUIDs use all 16.
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,8);
	}

	@Override
	public void writeSingle(float value)
	{
		writeInt32(Float.floatToIntBits(value));
	}


	@Override
	public void writeDecimal(BigDecimal value)
	{
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,16);
	}

	@Override
	public void writeInt16(short value)
	{
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,2);
	}

	@Override
	public void writeInt32(int value)
	{
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,4);
	}

	@Override
	public void writeInt64(long value)
	{
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,8);
	}

	@Override
	public void writeGuid(UUID value)
	{
		mBitConverter.getBytes(mBuffer,0,value);
		writeBytes(mBuffer,0,16);
	}


	@Override
	public void writeUTF(String value)
	{
		final Encoding utf8=Encoding.utf8;

		int byteCount=utf8.getByteCount(value);
		// The prefix is the UTF-8 byte count, not the char count, so a reader can pull exactly
		// that many bytes.
		writeInt32(byteCount);
		if(byteCount>0)
		{
			// The buffer and mMaxChars are created together on the first non-empty string, and
			// both are reused afterwards.
			if(mLargeByteBuffer==null)
			{
				mLargeByteBuffer=new byte[LARGE_BYTE_BUFFER_SIZE];
				mMaxChars=LARGE_BYTE_BUFFER_SIZE/utf8.getMaxByteCount(1);
			}

			if(byteCount<=LARGE_BYTE_BUFFER_SIZE)
			{
				// Short case: the whole string is encoded into the buffer once, and byteCount
				// bytes are written.
				utf8.getBytes(value,0,value.length(),mLargeByteBuffer,0);
				writeBytes(mLargeByteBuffer,0,byteCount);
			}
			else
			{
				// Longer strings are encoded mMaxChars chars at a time, so each chunk fits the
				// buffer even in the worst case. writeByteCount is what the chunk actually
				// produced, and the chunks together add up to the byteCount prefix.
				int charOffset=0;
				int len=value.length();
				do
				{
					int charCount;
					if(len>mMaxChars)
					{
						charCount=mMaxChars;
					}
					else
					{
						charCount=len;
					}

					int writeByteCount=utf8.getBytes(value,charOffset,charCount,mLargeByteBuffer,0);

					writeBytes(mLargeByteBuffer,0,writeByteCount);
					charOffset+=charCount;
					len-=charCount;

				} while (len>0);
			}
		}
	}


	@Override
	public ByteOrder byteOrder()
	{
		return mBitConverter.byteOrder();
	}



	@Override
	protected final void finalize() throws Throwable
	{
		// Closes nothing: the output can outlive this writer (a MemoryStream whose buffer is still
		// being sent), so only dispose and close close it.
		dispose(false);
	}


	protected void dispose(boolean disposing)
	{
		// A disposing value of false, from the finalizer, does nothing here, and the flag keeps
		// close and dispose from closing the output twice.
		if(!mIsDisposed && disposing)
		{
			mIsDisposed=true;
			try
			{
				mOutput.close();
			}
			catch(EOFException ex)
			{
				__Error.endOfStream();
			}
			catch(IOException ex)
			{
				__Error.errorOfStream(ex);
			}
		}
	}


	@Override
	public void dispose()
	{
		dispose(true);
	}

	@Override
	public void close()
	{
		dispose(true);
	}


	@Override
	public void flush()
	{
		try
		{
			// Forwards to the wrapped stream, because this writer keeps no buffer of its own
			// between calls.
			mOutput.flush();
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}
	}
}

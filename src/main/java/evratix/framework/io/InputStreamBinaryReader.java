/*
 * Reads typed values from a java.io.InputStream. Each fixed-size value is pulled into a 16-byte
 * scratch array and converted by a BitConverter, which is little-endian unless another is given.
 * fillBuffer loops until every requested byte has arrived, and char, float and double reuse the
 * 16-, 32- and 64-bit integer readers. IOExceptions are routed to __Error, and close, dispose and
 * finalization all close the wrapped stream at most once.
 */
package evratix.framework.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.UUID;

import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;
import evratix.framework.text.Encoding;

public class InputStreamBinaryReader implements IBinaryReader
{
	/**
	 * Scratch space for one value; 16 bytes is the largest fixed size read here, used by decimals
	 * and GUIDs.
	 */
	protected final byte[] mBuffer=new byte[16];

	private final InputStream 	mInput;
	private final BitConverter	mBitConverter;
	
	protected boolean			mIsDisposed;


	public InputStreamBinaryReader(InputStream input,BitConverter bitConverter)
	{
		if(input==null)
		{
			throw new NullPointerException("input");
		}
		if(bitConverter==null)
		{
			throw new NullPointerException("bitConverter");
		}
		mInput=input;
		mBitConverter = bitConverter;
	}

	public InputStreamBinaryReader(InputStream input)
	{
		// Defaults to little-endian conversion.
		this(input,BitConverter.littleEndian);
	}

	@Override
	public boolean readBoolean()
	{
		fillBuffer(1);
		return mBitConverter.toBoolean(mBuffer,0);
	}

	@Override
	public byte readByte()
	{
		// read() gives 0..255, or -1 at end of stream; the cast makes the byte signed, so 200
		// becomes -56.
		byte result = -1;
		try
		{
			int b=mInput.read();
			if(b==-1)
			{
				__Error.endOfStream();
			}

			result = (byte)b;
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}

		return result;
	}

	@Override
	public int readBytes(byte[] buffer,int index,int count)
	{
		int offset = 0;
		try
		{
			do
			{
				// InputStream.read may return fewer bytes than asked, so this keeps reading until
				// count bytes have arrived. A read of 0 or -1 stops early and returns the number
				// read so far, so a short result means the stream ended.
				int readLen=mInput.read(buffer,index+offset,count-offset);
				if(readLen<=0)
				{
					return offset;
				}
				offset +=readLen;

			} while (offset < count);
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}

		return offset;
	}

	@Override
	public byte[] readBytes(int count)
	{
		if(count<0)
		{
			throw new IllegalArgumentException("count");
		}

		byte[] buffer;
		if(count==0)
		{
			buffer=new byte[0];
		}
		else
		{
			// Starts with at most 2048 bytes rather than count, so a large length does not
			// allocate everything up front. The array doubles as data arrives, capped at count;
			// for count 5000 it goes 2048, 4096, 5000.
			buffer=new byte[Math.min(count,ByteArrayPool.BUF_LENGTH)];

			int offset=0;

			try
			{
				do
				{
					if(offset==buffer.length)
					{
						int newLength=(int)Math.min((long)count,((long)buffer.length)<<1);
						buffer=Arrays.copyOf(buffer,newLength);
					}
					int readLen=mInput.read(buffer,offset,buffer.length-offset);
					if(readLen<=0)
					{
						break;
					}
					offset+=readLen;

				} while (offset < count);
			}
			catch(EOFException ex)
			{
				__Error.endOfStream();
			}
			catch(IOException ex)
			{
				__Error.errorOfStream(ex);
			}

			// Trims the array to the bytes actually read when the stream ended early, so the
			// returned length can be less than count.
			if(offset!=buffer.length)
			{
				byte[] copy=new byte[offset];
				System.arraycopy(buffer,0,copy,0,offset);
				buffer=copy;
			}
		}

		return buffer;
	}

	@Override
	public char readChar()
	{
		// Two bytes in the converter's byte order, taken as one UTF-16 code unit.
		return (char)readInt16();
	}

	@Override
	public double readDouble()
	{
		return Double.longBitsToDouble(readInt64());
	}

	@Override
	public BigDecimal readDecimal()
	{
		fillBuffer(16);
		return mBitConverter.toDecimal(mBuffer,0);
	}

	@Override
	public DateTime readDateTime()
	{
		fillBuffer(8);
		return mBitConverter.toDateTime(mBuffer,0);
	}

	@Override
	public float readSingle()
	{
		return Float.intBitsToFloat(readInt32());
	}

	@Override
	public short readInt16()
	{
		fillBuffer(2);
		return mBitConverter.toInt16(mBuffer,0);
	}

	@Override
	public int readInt32()
	{
		fillBuffer(4);
		return mBitConverter.toInt32(mBuffer,0);
	}

	@Override
	public long readInt64()
	{
		fillBuffer(8);
		return mBitConverter.toInt64(mBuffer,0);
	}

	@Override
	public String readUTF()
	{
		// Reads a 32-bit byte count, then that many UTF-8 bytes, matching
		// OutputStreamBinaryWriter.writeUTF. A negative count makes readBytes throw
		// IllegalArgumentException.
		final int len = readInt32();
		return Encoding.utf8.getString(readBytes(len));
	}


	@Override
	public UUID readGuid()
	{
		fillBuffer(16);
		return mBitConverter.toGuid(mBuffer,0);
	}


	@Override
	public ByteOrder byteOrder()
	{
		return mBitConverter.byteOrder();
	}



	@Override
	protected final void finalize() throws Throwable
	{
		// Passes disposing as false, but dispose(boolean) closes the input either way.
		dispose(false);
	}


	protected void dispose(boolean disposing)
	{
		// The flag makes closing idempotent: close, dispose and the finalizer together close the
		// input at most once.
		if(!mIsDisposed)
		{
			mIsDisposed=true;
			try
			{
				mInput.close();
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
	public long available()
	{
		try
		{
			return mInput.available();
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}

		return 0;
	}

	@Override
	public long skip(long offsetSkip)
	{
		try
		{
			return mInput.skip(offsetSkip);
		}
		catch(EOFException ex)
		{
			__Error.endOfStream();
		}
		catch(IOException ex)
		{
			__Error.errorOfStream(ex);
		}
		return 0;
	}





	/**
	 * Fills the first numBytes of mBuffer, so numBytes must be at most 16. It loops over short
	 * reads, and unlike readBytes it reports a stream that ends before numBytes through
	 * __Error.endOfStream instead of returning a count.
	 */
	protected void fillBuffer(int numBytes)
	{
		int offset =0;

		try
		{
			do
			{
				int readLen=mInput.read(mBuffer,offset,numBytes-offset);
				if(readLen<=0)
				{
					__Error.endOfStream();
				}

				offset+=readLen;

			} while (offset < numBytes);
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

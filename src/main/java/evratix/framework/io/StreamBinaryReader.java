package evratix.framework.io;

import java.io.InputStream;

import evratix.framework.system.BitConverter;

/**
 * Reads values from an IStream in the layout InputStreamBinaryReader reads from an InputStream.
 */
public class StreamBinaryReader extends InputStreamBinaryReader
{
	public StreamBinaryReader(IStream input,BitConverter bitConverter)
	{
		super(new StreamInput(input),bitConverter);
	}

	/**
	 * An InputStream over an IStream: IStream.read returns 0 where an InputStream returns -1.
	 */
	private static final class StreamInput extends InputStream
	{
		private final IStream mStream;

		StreamInput(IStream stream)
		{
			mStream=stream;
		}

		@Override
		public int read()
		{
			return mStream.readByte();
		}

		@Override
		public int read(byte[] buffer,int offset,int count)
		{
			if(count==0)
			{
				return 0;
			}
			int readLen=mStream.read(buffer,offset,count);
			return readLen==0 ? -1 : readLen;
		}

		@Override
		public int available()
		{
			return (int)Math.max(0,Math.min(Integer.MAX_VALUE,mStream.getLength()-mStream.getPosition()));
		}

		@Override
		public void close()
		{
			mStream.close();
		}
	}
}

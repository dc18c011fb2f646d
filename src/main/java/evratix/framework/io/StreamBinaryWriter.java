/*
 * Adapts an IStream to OutputStream, so the OutputStreamBinaryWriter code writes to it unchanged.
 */
package evratix.framework.io;

import java.io.OutputStream;

import evratix.framework.system.BitConverter;

/**
 * Writes values to an IStream in the layout OutputStreamBinaryWriter writes to an OutputStream.
 */
public class StreamBinaryWriter extends OutputStreamBinaryWriter
{
	public StreamBinaryWriter(IStream output,BitConverter bitConverter)
	{
		super(new StreamOutput(output),bitConverter);
	}

	/**
	 * Passes each OutputStream call to the matching IStream method, and closing this also closes
	 * the IStream.
	 */
	private static final class StreamOutput extends OutputStream
	{
		private final IStream mStream;

		StreamOutput(IStream stream)
		{
			mStream=stream;
		}

		@Override
		public void write(int value)
		{
			// The cast keeps only the low eight bits of value, which is what
			// OutputStream.write(int) requires.
			mStream.writeByte((byte)value);
		}

		@Override
		public void write(byte[] buffer,int offset,int count)
		{
			mStream.write(buffer,offset,count);
		}

		@Override
		public void flush()
		{
			mStream.flush();
		}

		@Override
		public void close()
		{
			mStream.close();
		}
	}
}

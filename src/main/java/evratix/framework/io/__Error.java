/*
 * Throw helpers for the io package, each of which always throws: EndOfStreamException at the end
 * of a stream and StreamException otherwise.
 */
package evratix.framework.io;

import java.io.IOException;

final class __Error
{
	private __Error()
	{
	}

	public static void endOfStream()
	{
		throw new EndOfStreamException("endOfStream");
	}

	public static void errorOfStream(IOException ex)
	{
		throw new StreamException(ex);
	}

	public static void streamIsReadOnly()
	{
		throw new StreamException("streamIsReadOnly");
	}

	public static void streamIsClosed()
	{
		throw new StreamException("streamIsClosed");
	}
}

/*
 * Unchecked exception for stream failures, so callers need not declare it; __Error.errorOfStream
 * wraps an IOException in it.
 */
package evratix.framework.io;

/**
 * 流操作异常
 */
public class StreamException extends RuntimeException
{
	private static final long serialVersionUID = -1818213417411436216L;

	public StreamException()
	{
	}

	public StreamException(String message)
	{
		super(message);
	}

	public StreamException(String message,Throwable cause)
	{
		super(message,cause);
	}

	public StreamException(Throwable cause)
	{
		super(cause);
	}
}

/*
 * Signals that a stream ran out of data; each constructor forwards its message and cause to
 * StreamException.
 */
package evratix.framework.io;

public class EndOfStreamException extends StreamException
{
	private static final long serialVersionUID = 3467717209680615865L;

	
	public EndOfStreamException()
	{
		
	}
	
	
	public EndOfStreamException(String message)
	{
		super(message);
	}
	
	
	public EndOfStreamException(String message,Throwable cause)
	{
		super(message,cause);
	}
	
	public EndOfStreamException(Throwable cause)
	{
		super(cause);
	}
}

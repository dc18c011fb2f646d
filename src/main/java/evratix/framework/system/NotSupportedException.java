/*
 * An unchecked exception, carrying only a message, thrown for an operation that is not supported.
 */
package evratix.framework.system;

/**
 * 不支持的操作
 */
public class NotSupportedException extends RuntimeException
{
	private static final long serialVersionUID = -3650262331806519544L;

	public NotSupportedException(String message)
	{
		super(message);
	}
}

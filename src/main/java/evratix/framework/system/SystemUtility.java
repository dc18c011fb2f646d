/*
 * Static helpers, never instantiated; isNullOrEmpty treats null and a zero-length string alike.
 */
package evratix.framework.system;

import java.util.UUID;

/**
 * 系统工具
 */
public final class SystemUtility
{
	/**
	 * 全零的 Guid
	 */
	public static final UUID EMPTY_GUID=new UUID(0L,0L);

	private SystemUtility()
	{
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value==null || value.length()==0;
	}
}

/*
 * One shared marker instance, VALUE, stands for a database null value.
 */
package evratix.framework.system;

/**
 * 数据库空值标记，只有唯一实例 VALUE。
 */
public final class DBNull
{
	public static final DBNull VALUE=new DBNull();

	private DBNull()
	{
	}

	@Override
	public String toString()
	{
		return "";
	}
}

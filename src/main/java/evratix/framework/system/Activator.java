package evratix.framework.system;

import evratix.framework.runtime.serialization.RemoteClassAlias;

/**
 * 类型查找
 */
public final class Activator
{
	private Activator()
	{
	}

	/**
	 * Returns the class of that name, or null when there is none.
	 */
	public static Class<?> getClass(String className)
	{
		try
		{
			return Class.forName(className, false, Activator.class.getClassLoader());
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * The name serialization writes for a type: its first RemoteClassAlias, else its Java name.
	 */
	public static String getClassName(Class<?> type)
	{
		RemoteClassAlias alias=type.getAnnotation(RemoteClassAlias.class);
		if(alias!=null && alias.value().length>0)
		{
			return alias.value()[0];
		}
		return type.getName();
	}
}

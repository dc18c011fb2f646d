package evratix.framework.system;

import java.lang.reflect.Array;

/**
 * 克隆工具
 */
public final class CloneUtility
{
	private CloneUtility()
	{
	}

	/**
	 * An ICloneable is copied through cloneInstance(); any other value (strings, boxed values,
	 * classes) needs no copy and is returned as it is.
	 */
	public static Object clone(Object value)
	{
		if(value instanceof ICloneable)
		{
			return ((ICloneable)value).cloneInstance();
		}
		return value;
	}

	/**
	 * The copy has the source's own runtime type, so a Class[] comes back as a Class[].
	 */
	public static Object[] cloneArray(Object[] source)
	{
		if(source==null)
		{
			return null;
		}
		Object[] result=(Object[])Array.newInstance(source.getClass().getComponentType(),source.length);
		for(int i=0;i<source.length;i++)
		{
			result[i]=clone(source[i]);
		}
		return result;
	}
}

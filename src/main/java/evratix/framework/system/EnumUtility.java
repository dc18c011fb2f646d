package evratix.framework.system;

/**
 * 枚举工具
 */
public final class EnumUtility
{
	private EnumUtility()
	{
	}

	/**
	 * Returns the constant of enumType whose IIntEnumValue.value() is value, or null.
	 */
	public static Enum<?> parseValue(Class<?> enumType,int value)
	{
		Object[] constants=enumType.getEnumConstants();
		if(constants!=null)
		{
			for(Object constant:constants)
			{
				if(constant instanceof IIntEnumValue && ((IIntEnumValue)constant).value()==value)
				{
					return (Enum<?>)constant;
				}
			}
		}
		return null;
	}
}

/*
 * Lets an enum constant give the integer it is written as.
 */
package evratix.framework.system;

/**
 * 以整数值序列化的枚举
 */
public interface IIntEnumValue
{
	public abstract int value();
}

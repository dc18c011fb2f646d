/*
 * Lets a type make a new instance holding the same values as itself.
 */
package evratix.framework.system;

/**
 * 支持克隆，即用与现有实例相同的值创建类的新实例。
 */
public interface ICloneable
{
	public abstract Object cloneInstance();
}

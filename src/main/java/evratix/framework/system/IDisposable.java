/*
 * One method, dispose, that a type implements to release its resources.
 */
package evratix.framework.system;

/**
 * 定义释放资源的方法。
 */
public interface IDisposable
{
	public abstract void dispose();
}

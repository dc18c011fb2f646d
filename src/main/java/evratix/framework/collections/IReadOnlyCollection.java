/*
 * Read access to a collection by size and by position, with no way to change it.
 */
package evratix.framework.collections;

/**
 * 只读集合
 */
public interface IReadOnlyCollection<T>
{
	public abstract int size();

	public abstract T get(int index);
}

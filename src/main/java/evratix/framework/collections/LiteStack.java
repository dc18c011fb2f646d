/*
 * A last-in-first-out stack over an ArrayList that pushes and pops at the list's end, so no other
 * item moves.
 */
package evratix.framework.collections;

import java.util.ArrayList;

/**
 * 轻量栈，不同步。
 */
public class LiteStack<T>
{
	private final ArrayList<T> mItems;

	public LiteStack(int capacity)
	{
		// capacity only presizes the list, and the stack still grows past it.
		mItems=new ArrayList<T>(capacity);
	}

	public void push(T item)
	{
		mItems.add(item);
	}

	/**
	 * Returns null when the stack is empty.
	 */
	public T pop()
	{
		int size=mItems.size();
		return size==0 ? null : mItems.remove(size-1);
	}

	public int size()
	{
		return mItems.size();
	}
}

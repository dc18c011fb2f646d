/*
 * Exposes a List through IReadOnlyCollection, so holders can read items by position but get no
 * method to add or remove.
 */
package evratix.framework.collections;

import java.util.List;

/**
 * 列表的只读视图
 */
public class ReadOnlyCollection<T> implements IReadOnlyCollection<T>
{
	private final List<T> mList;

	public ReadOnlyCollection(List<T> list)
	{
		// The list is kept, not copied, so later changes to it show through this view.
		mList=list;
	}

	@Override
	public int size()
	{
		return mList.size();
	}

	@Override
	public T get(int index)
	{
		return mList.get(index);
	}
}

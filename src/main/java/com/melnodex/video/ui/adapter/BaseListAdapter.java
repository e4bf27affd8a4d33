/*
 * Abstract BaseAdapter over a list of items that subclasses render in getView, with an optional
 * ItemFilter dropping items on every add path. setDataList replaces the list with a filtered copy,
 * reports the filtered size through onDataSizeChanged and refreshes. The add methods create the
 * list lazily. addItem, addItemList and appendItems notify the view, while removals and
 * addItemAt/addItemsAt only change data, so callers must call notifyDataChanged afterwards.
 */
package com.melnodex.video.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import lib.base.core.AppContext;
import common.base.core.callback.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础列表适配器
 * 
 * @param <T>
 *            item类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/** 数据列表 */
	protected List<T> items;
	/** ListView */
	protected ListView listView;
	/** ItemBinder */
	protected ItemBinder<T> binder;
	/** ItemFilter */
	private ItemFilter<T> filter;
	/** 把View加载到这context里面的 */
	private Context context;
	/** 点击监听 */
	protected View.OnClickListener clickListener;

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	private LayoutInflater inflater;

	/**
	 * Created once and cached, using the constructor's context or, when that is null, AppContext's
	 * context.
	 */
	public LayoutInflater getInflater() {
		if (inflater == null) {
			if (context != null) {
				inflater = LayoutInflater.from(context);
			} else {
				inflater = LayoutInflater.from(AppContext.getContext());
			}
		}
		return inflater;
	}

	/**
	 * 子类的Item绑定委派，完全放到绑定的地方去处理事物的绑定逻辑，
	 * 通过set方法来关联Object的内容.
	 */
	public static interface ItemBinder<T> {
		void bind(View view, T item);
	}

	/**
	 * 设置Item绑定
	 */
	public void setItemBinder(ItemBinder<T> binder) {
		this.binder = binder;
	}

	/**
	 * 子类可以通过设置Filter，来过滤不需要加入的Item
	 */
	public void setFilter(ItemFilter<T> filter) {
		this.filter = filter;
	}

	// ///////////////////下面是数据的增删查方法
	/**
	 * 移除item, 注非源动操作，修改后手动数据改变
	 */
	public final boolean removeItemAt(int idx) {
		// A missing list or an out-of-range index returns false instead of throwing.
		if (items == null || idx < 0 || idx >= items.size()) {
			return false;
		}

		items.remove(idx);
		return true;
	}

	public final boolean removeItemAtEnd(int idx) {
		if (items == null || idx < 0 || idx >= items.size()) {
			return false;
		}

		items.remove(idx);
		return true;
	}

	/**
	 * 移除item, 注非源动操作，修改后手动数据改变
	 */
	public final boolean removeItem(T item) {
		if (items != null) {
			return items.remove(item);
		}
		return false;
	}

	/**
	 * 删除第一个满足条件的item.
	 */
	public final boolean removeIf(ItemFilter<T> pred) {
		if (items == null)
			return false;

		// Stops at the first match: with [a, b, a] and a predicate matching a, only index 0 is
		// removed.
		for (int i = 0; i < items.size(); i++) {
			if (pred.accept(items.get(i))) {
				items.remove(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * 用数组设置数据列表
	 */
	public final void setItems(T[] items) {
		// A null array leaves the current list untouched, while an empty array goes through
		// setDataList and empties it.
		if (items == null) {
			return;
		}
		setDataList(this.toList(items));
	}

	/**
	 * 移除所选的item
	 */
	public final void removeAllItems(List<T> items) {
		if (this.items == null) {
			return;
		}

		this.items.removeAll(items);
	}

	public void setPosition(int position) {
		this.position = position;
	}
	public int position;


	public void setOnItemClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 通知数据已改变
	 */
	public void notifyDataChanged() {
		this.notifyDataSetChanged();
	}

	/**
	 * 这一批次的数据大小改变的时候回调这个函数，
	 * 因为这个数据大小包括了过滤后的大小，因此这个回调是Filter过后的安全了。
	 */
	public void onDataSizeChanged(int size) {
	}

	/**
	 * 设置数据列表, 注: 源动替换数据列表, 完全用items生成新列表
	 */
	public void setDataList(List<T> items) {
		// filterItems never returns null, so null input stores an empty list and onDataSizeChanged
		// receives 0.
		List<T> filtItems = this.filterItems(items);

		this.items = filtItems;

		if (filtItems != null) {
			onDataSizeChanged(filtItems.size());
		}

		this.notifyDataChanged();
	}

	/**
	 * 获取数据列表, 如果列表为null, 创建空列表后返回。
	 */
	public final List<T> getDataList() {
		// Callers may change the returned list directly but must call notifyDataChanged
		// themselves.
		if (items == null) {
			items = new ArrayList<T>();
		}

		return items;
	}

	/**
	 * 清空数据列表
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
		this.notifyDataChanged();
	}

	/**
	 * 列表是否包含某item
	 * 
	 * @return true为包含， false为不包含
	 */
	public final boolean containsItem(T item) {
		return items == null ? false : items.contains(item);
	}

	/**
	 * 获取adapter的item数
	 */
	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	/**
	 * 获取指定下标的Item 下标不在数据范围下，返回null
	 */
	@Override
	public final T getItem(int position) {
		// Returns null rather than throwing, so getView callers must handle a null item.
		if (items == null || position < 0 || position >= items.size())
			return null;

		return this.items.get(position);
	}

	/**
	 * 获取item id
	 */
	@Override
	public final long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * 布局容器设置
	 * 
	 * @param converView
	 *            布局
	 */
	@Override
	public abstract View getView(int position, View converView, ViewGroup parent);

	/**
	 * 绑定listview
	 */
	public void bindListView(ListView listView) {
		this.listView = listView;
		// The argument must not be null, since setAdapter is called on it.
		this.listView.setAdapter(this);
	}

	/**
	 * 获取listview
	 */
	public final ListView getListView() {
		return this.listView;
	}

	// ///////////////////////以下是辅助方法
	private List<T> filterItems(List<T> items) {
		// Always a new list: with no filter every item is copied, otherwise rejected items are
		// skipped.
		List<T> filtItems = new ArrayList<T>();

		if (items != null && items.size() > 0) {
			for (T item : items) {
				if (this.filter != null && !this.filter.accept(item))
					continue;

				filtItems.add(item);
			}
		}

		return filtItems;
	}

	/**
	 * Null tells callers not to add the item, and a null item with no filter also comes back null
	 * and is skipped.
	 */
	private T filterItem(T item) {
		if (this.filter != null) {
			if (this.filter.accept(item)) {
				return item;
			}

			return null;
		}

		return item;
	}

	private List<T> toList(T[] items) {
		ArrayList<T> itemList = new ArrayList<T>(items.length);

		for (T item : items) {
			itemList.add(item);
		}

		return itemList;
	}

	public void addItemAt(T item, int idx) {
		if (filterItem(item) == null) {
			return;
		}

		if (this.items == null) {
			this.items = new ArrayList<T>();
		}

		// An index outside 0..size appends instead: idx 10 on a 3-item list adds at position 3.
		if (idx >= 0 && idx <= this.items.size()) {
			this.items.add(idx, item);
		} else {
			this.items.add(item);
		}
	}

	public void addItemsAt(List<T> items, int idx) {
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		// The incoming list is filtered into a new list before insertion.
		items = filterItems(items);
		if (idx >= 0 && idx <= this.items.size()) {
			this.items.addAll(idx, items);
		} else {
			this.items.addAll(items);
		}
	}

	public void addItem(T item) {
		if (filterItem(item) == null) {
			return;
		}

		if (this.items == null) {
			this.items = new ArrayList<T>();
		}

		this.items.add(item);
		this.notifyDataChanged();
	}

	public void addItems(T[] items) {
		if (items == null || items.length == 0) {
			return;
		}

		this.addItemList(this.toList(items));
	}

	public void addItemList(List<T> items) {
		// Never null after filtering, so null input still reaches notifyDataChanged with nothing
		// added.
		items = filterItems(items);

		if (items == null) {
			return;
		}

		if (this.items == null) {
			this.items = new ArrayList<T>();
		}

		this.items.addAll(items);
		this.notifyDataChanged();
	}

	public void appendItems(List<T> l) {
		List<T> items = filterItems(l);

		if (items == null) {
			return;
		}

		if (this.items == null) {
			// With no existing list, the filtered copy becomes the backing list itself.
			this.items = items;
		} else {
			this.items.addAll(items);
		}

		this.notifyDataChanged();
	}

}

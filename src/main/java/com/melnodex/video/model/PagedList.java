/*
 * An ArrayList that also carries paging state (current page, has-more flag) and a title.
 * appendList merges a following page's items and takes over its has-more state, and delete removes
 * matching items in place.
 */
package com.melnodex.video.model;

import java.util.ArrayList;

import common.base.core.callback.ItemFilter;

/**
 * 带分页（页号、是否有更多）信息的列表数据
 */
public class PagedList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	private boolean _hasMore = false;
	private int _curPage = 0;
	private String _title;

	/**
	 * 当前页号
	 */
	public int getCurPage() {
		return _curPage;
	}

	/**
	 * 设置当前页号
	 */
	public void setCurPage(int pageno) {
		_curPage = pageno;
	}

	/**
	 * 判断是否有更多数据未返回
	 */
	public boolean HasMore() {
		return _hasMore;
	}

	/**
	 * 设置hasMore 状态
	 */
	public void setHasMore(boolean has) {
		_hasMore = has;
	}

	/**
	 * 追加一个列表(包括状态)
	 */
	public void appendList(PagedList<T> more) {
		if (more == null) {
			return;
		}
		// The current page number is left unchanged here; callers update it through setCurPage.
		addAll(more);
		_hasMore = more._hasMore;
	}

	/**
	 * 追加一个列表，hasMore 状态取参数值
	 */
	public void appendList(PagedList<T> more, boolean hasMore) {
		if (more == null) {
			return;
		}
		addAll(more);
		_hasMore = hasMore;
	}

	/**
	 * 设置、获取标题
	 */
	public void setTitle(String title) {
		this._title = title;
	}

	public String getTitle() {
		return this._title;
	}

	public void delete(ItemFilter<T> filter) {
		if (size() == 0)
			return;

		// The index advances only when nothing was removed, because remove(i) shifts the next item
		// into slot i; e.g. with [a, b] both matching, a is removed at 0, then b is checked at 0
		// and removed.
		int i = 0;
		while (i < size()) {
			T item = get(i);
			// A null filter removes nothing, but the whole list is still scanned.
			if (filter != null && filter.accept(item)) {
				remove(i);
			} else
				i++;
		}
	}
	
	
	@Override
	public boolean isEmpty() {
		return this.size()==0;
	}
}

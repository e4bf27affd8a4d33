/*
 * List that asks a listener for the next page when the user scrolls to its end, with a
 * progress-bar footer shown meanwhile. onScroll raises the loading flag and calls onLoadMore; the
 * caller must then call finishLoadMore, which clears the flag, records whether more pages exist
 * and hides the footer when none do. Until that call no further request is made.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

/**
 * 滑到底部时加载更多的列表
 */
public class PullAndLoadListView extends LatestListView {

    private OnLoadMoreListener loadMoreListener;
    private ProgressBar footerView; // 底部加载提示
    /**
     * Blocks repeated onLoadMore calls while a page is being fetched.
     */
    private boolean loading = false;
    /**
     * Once false, scrolling never asks for more until finishLoadMore(true).
     */
    private boolean hasMore = true;

    public PullAndLoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = new ProgressBar(context);
        // Added with no data and as not selectable, so tapping the spinner does nothing.
        addFooterView(footerView, null, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // 最后一行出现时加载一次
        boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (loadMoreListener != null && hasMore && !loading && hasItems
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载结束，没有更多时隐藏底部
     */
    public void finishLoadMore(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        footerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

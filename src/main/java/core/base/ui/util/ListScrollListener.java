/*
 * Passes each AbsListView scroll callback on, with its arguments unchanged, to the listener given
 * at construction, without filtering or adding anything.
 */
package core.base.ui.util;

import android.widget.AbsListView;

/** A scroll listener that hands both callbacks on to another one. */
public class ListScrollListener implements AbsListView.OnScrollListener {
    /**
     * Used on every callback with no null check, so a null delegate throws NullPointerException at
     * the first scroll event.
     */
    private final AbsListView.OnScrollListener delegate;

    public ListScrollListener(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        delegate.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}

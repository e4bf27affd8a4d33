/*
 * Rebinds one visible row in place by passing its existing child view to the adapter's getView.
 */
package lib.shared.ui.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

public class ListViewUtils {
    /** Binds the row of this adapter position again, if it is on screen. */
    public static void refreshItem(AbsListView listView, Adapter adapter, int position) {
        // ListView positions count header views, so adapter position 2 with one header is row 3.
        int row = position + (listView instanceof android.widget.ListView
                ? ((android.widget.ListView) listView).getHeaderViewsCount() : 0);
        int first = listView.getFirstVisiblePosition();
        if (position < 0 || position >= adapter.getCount() || row < first || row > listView.getLastVisiblePosition()) {
            return;
        }
        View child = listView.getChildAt(row - first);
        if (child != null) {
            // The view returned by getView is ignored, so the refresh takes effect only if the
            // adapter fills the view it is given.
            adapter.getView(position, child, listView);
        }
    }
}

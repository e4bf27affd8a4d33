package com.melnodex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnodex.lib.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LatestListViewTest {

    private static LatestListView list() {
        LatestListView list = new LatestListView(RuntimeEnvironment.getApplication());
        // The adapter is empty, so position 0 of the list adapter is the pull header.
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[0]));
        return list;
    }

    private static View header(LatestListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static void touch(LatestListView list, int action, int y) {
        // Arguments are down time, event time, action, x, y and meta state.
        list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    @Test
    public void oneListRefreshingLeavesAnotherFreeToPull() {
        LatestListView refreshing = list();
        LatestListView other = list();
        int height = header(refreshing).getMeasuredHeight();
        touch(refreshing, MotionEvent.ACTION_DOWN, 0);
        // Two moves to the same far point and then a release leave this list refreshing, with the
        // header fully shown at padding 0.
        touch(refreshing, MotionEvent.ACTION_MOVE, 3 * height + 90);
        touch(refreshing, MotionEvent.ACTION_MOVE, 3 * height + 90);
        touch(refreshing, MotionEvent.ACTION_UP, 3 * height + 90);
        assertEquals(0, header(refreshing).getPaddingTop());

        touch(other, MotionEvent.ACTION_DOWN, 0);
        touch(other, MotionEvent.ACTION_MOVE, 60);
        // A 60 px pull shows as 20 px of header. The other list's refresh does not block this one.
        assertEquals(20 - height, header(other).getPaddingTop());
    }

    @Test
    public void aQuickRefreshResultDoesNotHoldTheUiThread() throws Exception {
        ContentServer server = StandIn.startServer();
        StandIn.startGame(); // the app's main handler is set up once the player has agreed
        LatestListView list = list();
        TextView tips = header(list).findViewById(R.id.head_tipsTextView);
        list.setRefreshResult(true);
        // The call must return within 300 ms, so the delay cannot be a wait on the calling thread.
        long start = System.nanoTime();
        list.setRefreshResult(false); // within 800 ms of the last result: shown 700 ms later
        assertTrue(System.nanoTime() - start < 300_000_000L);
        // After the 700 ms delay the failure text is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("刷新失败", tips.getText().toString());
        server.stop();
    }
}

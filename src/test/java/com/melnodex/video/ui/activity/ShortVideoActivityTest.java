package com.melnodex.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melnodex.video.request.ApiUrls;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shoujiduoduo.duovideolib.R;
import standin.ContentServer;
import standin.StandIn;

/**
 * Every test starts its own content server and calls StandIn.startGame before it builds the
 * activity. Tests that aim ApiUrls.USERS_HOST at StandIn.DEAD_HOST set it back to this server
 * before they retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {
    private ContentServer server;
    private ShortVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list() {
        return ((EasyRecyclerView) activity.findViewById(R.id.rv_video_list)).getRecyclerView();
    }

    private View item(int position) {
        // Rows are found by a tag holding their position as a string. Only attached rows are
        // searched, so a row that has been scrolled away gives null.
        return list().findViewWithTag("" + position);
    }

    private PLVideoTextureView player(int position) {
        View item = item(position);
        // Gives null instead of throwing while the row is detached, so the StandIn.await
        // conditions can poll it safely.
        return item == null ? null : (PLVideoTextureView) item.findViewById(R.id.videoView);
    }

    private boolean playing(int position) {
        PLVideoTextureView player = player(position);
        // A started player still counts as not playing until its cover image is gone.
        return player != null && player.isPlaying()
                && item(position).findViewById(R.id.cover_image).getVisibility() == View.GONE;
    }

    @Test
    public void playsTheFeedOneItemAPageAndLoadsTheNextPageAtTheLastItem() {
        activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        StandIn.await(() -> playing(0));
        // The count goes from 31 here to 41 once the second page has arrived, so the second page
        // adds 10 rows.
        assertEquals(31, list().getAdapter().getItemCount());
        // Only one row is laid out at a time: the feed shows one item per page.
        assertEquals(1, list().getChildCount());
        assertEquals("用户1", ((TextView) item(0).findViewById(R.id.tv_uname)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        item(0).performClick();
        assertFalse(player(0).isPlaying());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.iv_video_paused).getVisibility());
        item(0).performClick();
        assertTrue(player(0).isPlaying());
        // Kept so the check after the scroll can tell whether this player was reused for row 29 or
        // stopped.
        PLVideoTextureView first = player(0);

        // Reaching row 29 should request the next page; the request path is checked below with
        // pg=1 and ps=30.
        list().smoothScrollToPosition(29);
        // The wait is bounded by wall time, not by looper time. Each pass advances the main looper
        // 50 ms so scroll frames and player callbacks get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!(playing(29) && list().getAdapter().getItemCount() == 41) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(playing(29));
        // Passes if the same player view was recycled into row 29, or if the first player was
        // stopped.
        assertTrue("the first item stopped", first == player(29) || !first.isPlaying());
        assertEquals(41, list().getAdapter().getItemCount());
        assertTrue(server.requestedPaths().toString().contains("act=dsvideo&pg=1&ps=30"));
    }

    @Test
    public void aFailedFirstPageShowsTheErrorAndATapRetries() {
        // The dead host makes the first page fail. The host is pointed back at the server only
        // after the error view is showing.
        ApiUrls.USERS_HOST = StandIn.DEAD_HOST + ContentServer.USERS_PATH;
        activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        View error = activity.findViewById(R.id.tv_error);
        StandIn.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        ApiUrls.USERS_HOST = server.url() + ContentServer.USERS_PATH;
        // A real down/up pair at one pixel inside the error view's corner goes through the window.
        // This way the views above the error view decide the tap, which performClick would skip.
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        error.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        StandIn.await(() -> error.getVisibility() == View.GONE && playing(0));
    }

    @Test
    public void leavingTheScreenStopsThePlayer() {
        ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class).setup();
        activity = controller.get();
        StandIn.await(() -> playing(0));
        PLVideoTextureView player = player(0);
        // After pause, stop and destroy, the player kept from row 0 must be back to idle.
        controller.pause().stop().destroy();
        assertEquals(PLVideoTextureView.STATE_IDLE, player.getPlayerState());
    }

    @Test
    public void aFailedLaterPageShowsTheErrorFooterAndATapRetries() {
        activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        StandIn.await(() -> playing(0));
        ApiUrls.USERS_HOST = StandIn.DEAD_HOST + ContentServer.USERS_PATH;
        list().smoothScrollToPosition(29);
        long end = System.currentTimeMillis() + 10000;
        // Position 30 is the footer after the 30 items of the first page. It turns into the
        // more-error layout when the next page fails.
        while (list().getAdapter().getItemViewType(30) != R.layout.view_more_error && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(R.layout.view_more_error, list().getAdapter().getItemViewType(30));

        ApiUrls.USERS_HOST = server.url() + ContentServer.USERS_PATH;
        // The footer has to be attached and laid out before findViewHolderForAdapterPosition can
        // return it.
        list().scrollToPosition(30);
        shadowOf(Looper.getMainLooper()).idle();
        list().findViewHolderForAdapterPosition(30).itemView.performClick();
        StandIn.await(() -> list().getAdapter().getItemCount() == 41);
    }
}

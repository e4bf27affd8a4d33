package com.melnodex.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.bean.BaseListModel;
import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.utils.JsonUtils;
import common.lib.base.file.FileUtils;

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
 * Each test starts its own server, calls StandIn.startGame, and clears the on-disk HTTP cache and
 * the album history. Otherwise earlier answers and opened albums would change the counts and the
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private ContentServer server;
    private VideoListActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
        // the HTTP cache and the history outlive a test in this JVM
        FileUtils.delete(ConfigStrings.getDir(ConfigStrings.DIR_HTTPCACHE));
        // Opened albums are put on top of the list from this table. Rows left over from another
        // test would shift every position below.
        DuoVideoLib.mDaoSession.getVideoAlbumDao().deleteAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list() {
        return ((EasyRecyclerView) activity.findViewById(R.id.rv_video_list)).getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    private RecyclerArrayAdapter<VideoAlbum> adapter() {
        return (RecyclerArrayAdapter<VideoAlbum>) list().getAdapter();
    }

    private View row(int position) {
        // Scrolls to the row and idles first, because findViewHolderForAdapterPosition returns
        // null for a row that is not attached.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an album, comes back to the list, and returns the album's id that went out as "cid". */
    private int open(ActivityController<VideoListActivity> controller, int position) {
        row(position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // One second lets the start of the player screen settle. Pause then resume stands for
        // coming back to the list, and the callers' asserts expect the list to have changed by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives 0 when the intent carries no "cid".
        return intent.getIntExtra("cid", 0);
    }

    @Test
    public void listsTwoPagesOfAlbumsAndPutsTheLastTwoOpenedOnTop() {
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        activity = controller.get();
        StandIn.await(() -> adapter() != null && adapter().getCount() == 30);
        GridLayoutManager grid = (GridLayoutManager) list().getLayoutManager();
        // A horizontal grid of two spans. Position 30, just past the first page, takes both spans.
        assertEquals(RecyclerView.HORIZONTAL, grid.getOrientation());
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(30));

        // Reaching row 30 loads the second page: 35 albums in all, then the no-more footer at
        // position 35.
        row(30);
        StandIn.await(() -> adapter().getCount() == 35);
        assertEquals(R.layout.view_nomore, adapter().getItemViewType(35));
        assertTrue(server.requestedPaths().toString().contains("act=getalbumlist&pid=26&pg=1&ps=30"));

        // Each distinct album opened adds one history row on top: 35 becomes 36, then 37. Newest
        // is first, so the order is 310, 305, then the first album 301. Only history rows show the
        // history icon.
        assertEquals(305, open(controller, 4));
        assertEquals(36, adapter().getCount());
        assertEquals(Long.valueOf(305), adapter().getItem(0).id);
        assertEquals(310, open(controller, 10));
        assertEquals(37, adapter().getCount());
        assertEquals(Long.valueOf(310), adapter().getItem(0).id);
        assertEquals(Long.valueOf(305), adapter().getItem(1).id);
        assertEquals(Long.valueOf(301), adapter().getItem(2).id);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ic_history).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.ic_history).getVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorViewOrFooterAndATapReloads() {
        ApiUrls.EDU_LIST_HOST = StandIn.DEAD_HOST + ContentServer.EDU_LIST_PATH;
        activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        View error = activity.findViewById(R.id.view_error);
        StandIn.await(() -> error.getVisibility() == View.VISIBLE);
        // No adapter is set until a page has arrived.
        assertEquals(null, list().getAdapter());

        ApiUrls.EDU_LIST_HOST = server.url() + ContentServer.EDU_LIST_PATH;
        error.performClick();
        // The error view hides as soon as it is tapped, before the reload answers.
        assertEquals(View.GONE, error.getVisibility());
        StandIn.await(() -> adapter() != null && adapter().getCount() == 30);

        ApiUrls.EDU_LIST_HOST = StandIn.DEAD_HOST + ContentServer.EDU_LIST_PATH;
        row(30);
        StandIn.await(() -> adapter().getItemViewType(30) == R.layout.view_more_error);
        ApiUrls.EDU_LIST_HOST = server.url() + ContentServer.EDU_LIST_PATH;
        row(30).performClick();
        StandIn.await(() -> adapter().getCount() == 35);
    }

    @Test
    public void aListAnswerWithoutItsListIsAnEmptyPage() {
        // A list that is missing or null parses as an empty list, never as null.
        BaseListModel<VideoAlbum> absent = JsonUtils.parseListModel("{\"hasmore\":false}", VideoAlbum.class);
        assertTrue(absent.list.isEmpty());
        assertFalse(absent.hasmore);
        assertTrue(JsonUtils.parseListModel("{\"list\":null,\"hasmore\":true}", VideoAlbum.class).list.isEmpty());
    }
}

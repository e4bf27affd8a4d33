package com.melnodex.video.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.video.player2.PlayerManager;
import com.melnodex.video.storage.ConfigStrings;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import common.lib.base.util.PrefUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shoujiduoduo.duovideolib.R;
import standin.ContentServer;
import standin.StandIn;

/**
 * Each test starts a server and calls StandIn.startGame. The create listener keeps the newest
 * MediaPlayer and its shadow, so the fields always describe the latest player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private ContentServer server;
    private ShadowMediaPlayer player;
    private MediaPlayer mediaPlayer;
    private VideoPlayActivity activity;
    private SurfaceView surface;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
        // Every source reports a 30000 ms length. The time label therefore ends in 00:30, and a
        // seek bar value of 500 lands at 15000 ms and 100 at 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Only the newest player is kept. playerSource compares against the one it started with to
        // wait for a fresh one.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player = shadow;
            mediaPlayer = p;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(int cid) {
        activity = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("cid", cid)).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The device's part: the video surface the fragment adds comes up; returns what the player was given. */
    private Uri playerSource() {
        ShadowMediaPlayer before = player;
        ViewGroup holder = view(R.id.melnodex_player_holder);
        // Each new video adds a new surface, so the wait skips the surface handled last time.
        StandIn.await(() -> holder.getChildCount() > 0 && holder.getChildAt(0) != surface);
        surface = (SurfaceView) holder.getChildAt(0);
        // The test plays the device here: surfaceCreated goes to every registered callback so the
        // fragment can give the surface to the player.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // Waits for a player created after this call began and given a source.
        StandIn.await(() -> player != before && player.getSourceUri() != null);
        return player.getSourceUri();
    }

    private void awaitPlaying() {
        StandIn.await(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The player's part where Robolectric's player cannot fetch: reads the range of video id's URL; the answer says which bytes of how many. */
    private static byte[] read(Uri uri, int id, String range) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
        con.setRequestProperty("Range", "bytes=" + range);
        // Returns null for 400 and up, so failsToLoad can assert that a video the server lacks
        // gets no bytes.
        if (con.getResponseCode() >= 400) {
            return null;
        }
        try (InputStream in = con.getInputStream()) {
            byte[] bytes = in.readAllBytes();
            // The start comes from the part before '-': "0-" gives 0, and "10000-" gives 10000 and
            // expects "bytes 10000-(size-1)/size".
            long start = Long.parseLong(range.substring(0, range.indexOf('-')));
            // Even a "0-" range must come back as 206 with a Content-Range giving the full size.
            assertEquals(HttpURLConnection.HTTP_PARTIAL, con.getResponseCode());
            assertEquals("bytes " + start + "-" + (start + bytes.length - 1) + "/" + ContentServer.videoSize(id), con.getHeaderField("Content-Range"));
            return bytes;
        }
    }

    private int items() {
        ListView playlist = view(R.id.mv_playlist);
        // Header and footer views are not videos, so they are left out of the count.
        return playlist.getCount() - playlist.getHeaderViewsCount() - playlist.getFooterViewsCount();
    }

    /** The row of this playlist video, scrolled into view. */
    private View row(int index) {
        ListView playlist = view(R.id.mv_playlist);
        // Playlist indexes are shifted by the header count. setSelection followed by 100 ms of
        // idling lays the row out, and the child index is counted from the first visible position.
        int position = index + playlist.getHeaderViewsCount();
        playlist.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return playlist.getChildAt(position - playlist.getFirstVisiblePosition());
    }

    private String rowTitle(int index) {
        return ((TextView) row(index).findViewById(R.id.video_text_item)).getText().toString();
    }

    private void click(int index) {
        ListView playlist = view(R.id.mv_playlist);
        int position = index + playlist.getHeaderViewsCount();
        playlist.performItemClick(row(index), position, position);
    }

    @Test
    public void startLoadsTheCategoryAndPlaysTheLastPlayedVideoThroughTheProxy() throws Exception {
        // The saved id makes the category open on that video rather than on the first one.
        PrefUtils.putInt("last_play_rid", 302003);
        start(302);

        Uri source = playerSource();
        // The player is given a loopback URL on a port that is not the server's, so it reads
        // through the local proxy.
        assertEquals("127.0.0.1", source.getHost());
        assertTrue(source.getPort() != Uri.parse(server.url()).getPort());
        awaitPlaying();
        assertEquals("动画 3", text(R.id.mv_title));
        assertArrayEquals(ContentServer.videoBytes(302003, ContentServer.videoSize(302003)), read(source, 302003, "0-"));

        assertEquals(8, items());
        assertEquals("动画 1", rowTitle(0));
        assertEquals("动画 8", rowTitle(7));
        assertEquals(35, ((ViewGroup) view(R.id.stars_layout)).getChildCount());

        // After 3 s of looper time, 1 to 3 s have played; the range allows for the time playback
        // takes to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(R.id.mv_time).matches("00:0[1-3]/00:30"));
    }

    private static File cacheFile(int id, String ext) {
        // Cache files are named directory + id + "-" + size + extension, where .mp4 is finished
        // and .cat is unfinished. The directory string is joined without a separator.
        return new File(ConfigStrings.getDir(ConfigStrings.DIR_MVCACHE) + id + "-" + ContentServer.videoSize(id) + ext);
    }

    private long serverReads(int id) {
        // Counts only requests for this exact path, so reads of other videos don't change it.
        return server.requestedPaths().stream().filter(p -> p.equals("/video/" + id + ".mp4")).count();
    }

    @Test
    public void aVideoReadToTheEndIsPlayedAgainFromItsFinishedCache() throws Exception {
        start(302);
        assertArrayEquals(ContentServer.videoBytes(302001, ContentServer.videoSize(302001)), read(playerSource(), 302001, "0-"));
        File finished = cacheFile(302001, ".mp4");
        StandIn.await(finished::exists);
        assertArrayEquals(ContentServer.videoBytes(302001, ContentServer.videoSize(302001)), Files.readAllBytes(finished.toPath()));
        // Taken after the cache is complete. Playing the video again must add no server reads.
        long reads = serverReads(302001);

        // Switching to another video and back forces a new source for 302001.
        click(1);
        playerSource();
        click(0);
        assertEquals(Uri.fromFile(finished), playerSource());
        awaitPlaying();
        assertEquals(reads, serverReads(302001));
    }

    @Test
    public void aPartlyReadVideoResumesFromItsUnfinishedCache() throws Exception {
        PrefUtils.putInt("last_play_rid", 302005);
        start(302);
        // Reading only the first 10000 bytes leaves an unfinished cache of exactly that length.
        assertEquals(10000, read(playerSource(), 302005, "0-9999").length);
        click(5);
        playerSource();
        click(4);
        File unfinished = cacheFile(302005, ".cat");
        assertEquals(Uri.fromFile(unfinished), playerSource());
        assertEquals(10000, unfinished.length());

        // the partial file runs out: the player reports an IO error, the fragment asks for the rest
        player.invokeErrorListener(1, -1004);
        // The rest comes through the proxy again. Reading from 10000 to the end completes the
        // .mp4.
        Uri rest = playerSource();
        assertEquals("127.0.0.1", rest.getHost());
        read(rest, 302005, "10000-");
        File finished = cacheFile(302005, ".mp4");
        StandIn.await(finished::exists);
        assertArrayEquals(ContentServer.videoBytes(302005, ContentServer.videoSize(302005)), Files.readAllBytes(finished.toPath()));
    }

    private boolean back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // True only when the back press finishes the activity.
        return activity.isFinishing();
    }

    @Test
    public void playPauseSeekLockAndBackWork() throws Exception {
        start(302);
        playerSource();
        awaitPlaying();
        view(R.id.mv_btnplay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.mv_play, shadowOf(((ImageView) view(R.id.mv_btnplay)).getDrawable()).getCreatedFromResId());
        view(R.id.mv_btnplay).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        SeekBar bar = view(R.id.mv_progress);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        // 500 of 1000 on the bar means about 15000 ms of the 30000 ms video.
        bar.setProgress(500);
        touch.onProgressChanged(bar, 500, true);
        touch.onStopTrackingTouch(bar);
        StandIn.await(() -> player.getCurrentPositionRaw() >= 15000);

        // While locked, the play, next, return and back controls have no effect: the player keeps
        // playing and the title does not change.
        view(R.id.video_lock_op).performClick();
        view(R.id.mv_btnplay).performClick();
        view(R.id.mv_btnnext).performClick();
        view(R.id.mv_btnreturn).performClick();
        assertFalse(back());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("动画 1", text(R.id.mv_title));
        view(R.id.video_lock_op).performClick();
        view(R.id.mv_btnplay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertTrue(back());
    }

    @Test
    public void nextCompletionAndThePlaylistChangeTheVideo() throws Exception {
        start(302);
        playerSource();
        awaitPlaying();
        view(R.id.mv_btnnext).performClick();
        playerSource();
        awaitPlaying();
        assertEquals("动画 2", text(R.id.mv_title));

        Thread.sleep(600); // next is taken at most every 500 ms
        // 31 s of looper time passes the 30 s length, so completion moves on to the next video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        playerSource();
        awaitPlaying();
        assertEquals("动画 3", text(R.id.mv_title));

        click(6);
        playerSource();
        awaitPlaying();
        assertEquals("动画 7", text(R.id.mv_title));
    }

    @Test
    public void theEndOfThePlaylistLoadsTheNextPageAndANavStarLoadsItsCategory() throws Exception {
        PrefUtils.putInt("last_play_rid", 301100);
        start(301);
        StandIn.await(() -> items() >= 100);
        ListView playlist = view(R.id.mv_playlist);
        playlist.setSelection(playlist.getCount() - 2); // the last video
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The playlist grows from 100 to 120, so the next page adds 20 videos.
        StandIn.await(() -> items() == 120);
        assertTrue(server.requestedPaths().stream().anyMatch(p -> p.contains("act=getslistv2&rid=301&pg=1&")));
        playerSource();
        awaitPlaying();
        assertEquals("儿歌 100", text(R.id.mv_title));
        view(R.id.mv_btnnext).performClick();
        playerSource();
        awaitPlaying();
        assertEquals("the next page joins the play queue", "儿歌 101", text(R.id.mv_title));

        ((ViewGroup) view(R.id.stars_layout)).getChildAt(2).performClick();
        StandIn.await(() -> items() == 6);
        assertEquals("故事 1", rowTitle(0));
    }

    /** The player's part for a URL that answers 404: it reports an IO error. */
    private void failsToLoad(Uri source) throws Exception {
        assertNull(read(source, 301003, "0-"));
        // what 1 is MEDIA_ERROR_UNKNOWN and extra -1004 is MEDIA_ERROR_IO.
        player.invokeErrorListener(1, -1004);
        StandIn.await(() -> view(R.id.layout_endpage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoTheServerLacksEndsInTheErrorPageWhichRetriesOrCountsDownToTheNext() throws Exception {
        PrefUtils.putInt("last_play_rid", 301003);
        start(301);
        failsToLoad(playerSource());
        assertTrue(view(R.id.btn_retryplay).isShown());
        // The countdown starts at 10 s. After 5 s it shows 5, and after 6 more the next video
        // plays.
        assertEquals("10秒后自动播放下一首", text(R.id.play_next_tips));
        long reads = serverReads(301003);

        view(R.id.btn_retryplay).performClick();
        failsToLoad(playerSource());
        // A retry fetches from the server again and stays on the same video.
        assertTrue(serverReads(301003) > reads);
        assertEquals("儿歌 3", text(R.id.mv_title));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("5秒后自动播放下一首", text(R.id.play_next_tips));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        playerSource();
        awaitPlaying();
        assertEquals("儿歌 4", text(R.id.mv_title));
    }

    @Test
    public void aVideoWithNoUrlIsToldAsNotPlayable() {
        start(302);
        StandIn.await(() -> items() == 8);
        // An empty URL on the second video makes "next" show the not-playable toast.
        PlayerManager.getInstance().getPlayList().get(1).setUrl("");
        view(R.id.mv_btnnext).performClick();
        assertEquals("该视频无法播放", ShadowToast.getTextOfLatestToast());
    }

    /** Leaves an unfinished cache of the first 10000 bytes (about 27%) of video 302005, the one to play first. */
    private static void partlyCache() throws Exception {
        File unfinished = cacheFile(302005, ".cat");
        // Removes any finished copy so that only the .cat file exists and gets played.
        cacheFile(302005, ".mp4").delete();
        unfinished.getParentFile().mkdirs();
        Files.write(unfinished.toPath(), ContentServer.videoBytes(302005, 10000));
        PrefUtils.putInt("last_play_rid", 302005);
    }

    private void playPartlyCached() {
        assertEquals(Uri.fromFile(cacheFile(302005, ".cat")), playerSource());
        awaitPlaying();
    }

    @Test
    public void aSeekInsideThePartlyCachedPartIsNoBufferingSeek() throws Exception {
        partlyCache();
        start(302);
        playPartlyCached();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        SeekBar bar = view(R.id.mv_progress);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        // 100 means 3000 ms, inside the cached 27% (about 8 s of 30 s), so no buffering tip may
        // appear.
        bar.setProgress(100);
        touch.onProgressChanged(bar, 100, true);
        touch.onStopTrackingTouch(bar);
        assertEquals(View.GONE, view(R.id.tv_bufferring_tips).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Allows 100 ms either way.
        assertEquals(3000, player.getCurrentPositionRaw(), 100);
    }

    @Test
    public void aPartlyCachedVideoPausedByLeavingResumesWhereItWas() throws Exception {
        partlyCache();
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("cid", 302)).setup();
        activity = controller.get();
        playPartlyCached();
        // Five seconds played, so after the resume the position must be at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        controller.pause();
        controller.resume();
        // the cache's answer to the resume's request comes while the fragment is not yet resumed; the 12 s retry asks again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        playerSource();
        awaitPlaying();
        assertTrue(player.getCurrentPositionRaw() >= 5000);
    }

    /** The device's part: the player reports the size of the video. */
    private void reportVideoSize(int width, int height) {
        // The listener is read from a private MediaPlayer field by name, so the test depends on
        // that field name.
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(mediaPlayer, width, height);
    }

    private int surfaceMargins() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        return lp.leftMargin + lp.topMargin;
    }

    @Test
    public void eachVideoGetsMarginsForItsOwnSize() throws Exception {
        start(302);
        playerSource();
        awaitPlaying();
        // A 640x360 video gives nonzero margins. The second video must get its margins again from
        // its own size.
        reportVideoSize(640, 360);
        assertTrue(surfaceMargins() > 0);

        view(R.id.mv_btnnext).performClick();
        playerSource();
        awaitPlaying();
        reportVideoSize(640, 360);
        assertTrue(surfaceMargins() > 0);
    }
}

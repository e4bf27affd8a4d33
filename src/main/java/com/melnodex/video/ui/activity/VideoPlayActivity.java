/*
 * Plays a category of videos full screen and acts as the PlayerHost that a shared
 * MainPlayController panel and per-source PlayerControl implementations call back into. On start
 * it fetches either the home list or the category passed as "cid". It then parses the video list
 * and the optional "nav" list and picks a category and start item from the last pid and rid saved
 * in preferences. It hands the list to both the panel and PlayerManager and starts playback. Next,
 * previous and playAt move PlayerManager's current index and replay, and onLoadMore appends
 * further pages of the current category. playerType, taken from the item being played, decides
 * which registered control is stopped and whether the embedded fragment is paused or resumed.
 */
package com.melnodex.video.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lib.shared.common.util.ListUtils;
import common.lib.base.util.PrefUtils;
import common.base.core.callback.ItemFilter;
import common.base.core.utils.JsonUtils;
import com.melnodex.video.log.LogSender;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.model.SourceType;
import com.melnodex.video.json.DefaultArrayFieldParser;
import com.melnodex.video.json.VideoSerializer;
import com.melnodex.video.request.ApiRequest;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.player.MainPlayController;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.PlayerPanel;
import com.melnodex.video.player2.PlayerManager;
import com.melnodex.video.player.model.PlayState;
import com.melnodex.video.ui.frg.DuoMvFrg;
import com.melnodex.video.utils.ClickFilter;
import com.melnodex.video.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import shoujiduoduo.duovideolib.R;

/**
 * The panel drives navigation through the PlayerHost callbacks implemented here (next,
 * playPrevious, playAt, loadCategory, onLoadMore, onClose).
 */
public class VideoPlayActivity extends FragmentActivity implements PlayerHost {
    private ViewGroup topBar = null;
    private ImageView logoView = null;
    private boolean playerReady = false;
    /**
     * Source type of the item last played, set in playVideo; it selects the control that
     * stopCurrentPlugin acts on and defaults to Melnodex before anything plays.
     */
    private SourceType playerType = SourceType.Melnodex;
    private String logTag = "VideoPlayActivity";
    /**
     * Reset to false by playVideo; while true, setTopBarVisible(true) leaves the bar hidden.
     */
    private boolean topBarHidden = false;

    private PlayerPanel plugin;
    /**
     * One control per source type; registering again for the same type replaces the earlier one.
     */
    HashMap<SourceType, PlayerControl> pluginsByType = new HashMap<SourceType, PlayerControl>();
    private DuoMvFrg mvFragment;
    private FrameLayout playerHolder;

    /**
     * Category whose further pages onLoadMore requests; set from the start cid, from the
     * response's curpid, or by loadCategory.
     */
    private int currentCid = 0;

    /**
     * Category from the launching intent; 0 selects the home list instead of a sub list.
     */
    private int startCid = 0;
    /**
     * Last page index requested for currentCid; loadCategory sets it back to 0 after applying its
     * response.
     */
    private int pageIndex = 0;
    private static int pageSize = 100;

    /**
     * Preference keys for the tableId of the last played video and of the last selected category,
     * read back by applyVideoList.
     */
    private static String lastPlayRidKey = "last_play_rid";
    private static String lastPlayPidKey = "last_play_pid";

    /**
     * Creates the shared panel on first use, so callers that go through this method get the same
     * instance even before onCreate stores it.
     */
    private PlayerPanel getPlugin() {
        if (plugin == null) {
            plugin = new MainPlayController(this, this);
        }
        return plugin;
    }

    @Override
    public void onNextRequested() {
        next();
    }

    /**
     * Null arguments are ignored, but the shared panel is returned in every case so the control
     * can report to it.
     */
    @Override
    public PlayerPanel registerPlugin(PlayerControl plugin, SourceType type) {
        if (type != null && plugin != null) {
            pluginsByType.put(type, plugin);
        }
        return getPlugin();
    }

    private PlayerControl getCurrentPlugin() {
        return pluginsByType.get(playerType);
    }

    /**
     * Stops the current control only for Melnodex sources, then pauses the panel and closes the
     * activity.
     */
    private void exitPlayer() {
        if (playerType == SourceType.Melnodex) {
            stopCurrentPlugin();
        }
        PlayerPanel plugin = getPlugin();
        if (plugin != null) {
            plugin.onPause();
        }
        finish();
    }

    /**
     * The panel shows the preparing state before the lookup; when PlayerManager has no current
     * item nothing plays and that state remains.
     */
    private void playCurrentVideo() {
        MediaItem media;
        PlayerPanel panel = getPlugin();
        if (panel != null) {
            panel.onPlayStateChanged(PlayState.PREPAREING);
        }
        media = PlayerManager.getInstance().getCurBean();
        if (media != null) {
            playVideo(media);
        }
    }

    private void stopCurrentPlugin() {
        PlayerControl plugin = getCurrentPlugin();
        if (plugin != null) {
            plugin.stop();
        }
    }

    @Override
    public void onClose() {
        PlayerPanel panel = getPlugin();
        if (panel != null) {
            panel.onPause();
        }
        finish();
    }

    /**
     * Stops the running control before moving the index one back; bounds on the index are left to
     * PlayerManager.
     */
    @Override
    public void playPrevious() {
        stopCurrentPlugin();
        int curIndex = PlayerManager.getInstance().getCurIndex();
        curIndex--;
        PlayerManager.getInstance().setCurIndex(curIndex);
        playCurrentVideo();
    }

    /**
     * pageIndex advances before the request and the error listener does nothing, so after a
     * failure the next call asks for the page after the failed one.
     */
    @Override
    public void onLoadMore() {
        pageIndex++;
        final ApiRequest request = ApiUrls.getSubList(currentCid, pageIndex, pageSize);
        RequestFactory.createJsonRequest()
                .load(request, new RequestCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        appendVideos(data);
                    }
                }, true, new RequestCallbacks.SimpleDataListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        appendVideos(data);
                    }

                }, new RequestCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult errorResult) {

                    }
                });
    }

    /**
     * With no start category the home list is requested; otherwise page pageIndex (0 at this
     * point) of the start category, which also becomes currentCid. Both success paths apply the
     * list and start playing.
     */
    protected void loadStartCategory() {
        ApiRequest request = null;

        if (startCid == 0) {
            request = ApiUrls.getShomeList();
        } else {
            currentCid = startCid;
            request = ApiUrls.getSubList(startCid, pageIndex, pageSize);
        }

        RequestFactory.createJsonRequest()
                .loadWithCacheFlag(request, new RequestCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        applyVideoList(data, true);
                    }
                }, true, new RequestCallbacks.DataListener<JSONObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        applyVideoList(data, true);
                    }

                }, new RequestCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult errorResult) {

                    }
                }, false);
    }

    /**
     * Fetches recommended videos and passes the parsed "list" to the panel through
     * applyRecommendList.
     */
    protected void loadNavigation() {

        final ApiRequest request = ApiUrls.getVideoRecommend();
        RequestFactory.createJsonRequest()
                .loadWithCacheFlag(request, new RequestCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        applyRecommendList(data);
                    }
                }, true, new RequestCallbacks.DataListener<JSONObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        applyRecommendList(data);
                    }

                }, new RequestCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult errorResult) {

                    }
                }, false);
    }

    @Override
    public void next() {

        // A second call with the same key within 500 ms is ignored, so rapid repeats skip at most
        // one item.
        if (!ClickFilter.allowClickWithInterval("videoplaynext", 500)) {
            return;
        }

        stopCurrentPlugin();
        int curIndex = PlayerManager.getInstance().getCurIndex();
        curIndex++;
        PlayerManager.getInstance().setCurIndex(curIndex);
        playCurrentVideo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup comes first because requestWindowFeature must be called before
        // setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        this.plugin = getPlugin();

        setContentView(R.layout.activity_video);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // Adding at index count puts the panel's view last, so it draws above every child already
        // in the layout.
        int count = mainLayout.getChildCount();
        View view = plugin.getPlugin();
        mainLayout.addView(view, count, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);
        mvFragment = (DuoMvFrg) fragment;

        playerHolder = (FrameLayout) findViewById(R.id.layout_melnodex_player);

        // 透明的顶部条
        topBar = new RelativeLayout(this);
        // An empty 320x48dp bar, 120dp from the left edge, added after the panel so it sits on top
        // of it; playVideo hides it and the panel shows it through setTopBarVisible.
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(this, 320),
                DensityUtil.dp2px(this, 48));
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topBarParams.setMargins(DensityUtil.dp2px(this, 120), 0, 0, 0);
        mainLayout.addView(topBar, topBarParams);
        Intent intent = getIntent();
        if (intent != null) {
            // The start request is sent only after every view used by its callbacks has been set
            // up.
            startCid = intent.getIntExtra("cid", 0);
        }
        loadStartCategory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getPlugin() != null) {
            getPlugin().onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A locked panel swallows Back. For Melnodex sources the control is stopped and the
        // default handling finishes the activity; for other sources the panel pauses and the
        // activity finishes here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlayerPanel plugin = getPlugin();
            if (plugin != null && plugin.isLocked()) {
                return true;
            }
            if (playerType == SourceType.Melnodex) {
                stopCurrentPlugin();
                return super.onKeyDown(keyCode, event);
            } else {
                if (plugin != null) {
                    plugin.onPause();
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so a new intent does not switch the category that is playing.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    /**
     * Left empty, so calls to setRequestedOrientation on this activity have no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The embedded fragment is paused only when a Melnodex item is current; the panel is
        // paused in every case.
        if (playerType == SourceType.Melnodex) {
            mvFragment.pauseFragment();
        }
        if (plugin != null) {
            plugin.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is applied again because the system bars can come back while the activity
        // is in the background.
        hideSystemUi(this);

        ArrayList<MediaItem> playList = PlayerManager.getInstance()
                .getPlayList();
        // Nothing resumes until PlayerManager holds a playlist, which happens only after
        // applyVideoList has run with play set.
        if (playList == null || playList.size() == 0) {
        } else {
            if (plugin != null) {
                plugin.onResume();
            }
            if (playerType == SourceType.Melnodex) {
                mvFragment.resumeFragment();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Parses the response's "list" array and hands it to the panel as recommendations.
     */
    private void applyRecommendList(JSONObject data) {
        PagedList videoList = null;
        DefaultArrayFieldParser<MediaItem> videoParser = new DefaultArrayFieldParser<MediaItem>();
        videoList = videoParser.parseList(data, "list",
                VideoSerializer.getInstance(), null, null);
        plugin.setRecApps(videoList);
    }

    private void appendVideos(JSONObject data) {
        PagedList videoList = null;
        DefaultArrayFieldParser<MediaItem> videoParser = new DefaultArrayFieldParser<MediaItem>();
        videoList = videoParser.parseList(data, "list",
                VideoSerializer.getInstance(), null, null);

        // Only an int value of 1 means more pages exist; a missing "hasmore" defaults to 0, which
        // reads as false.
        boolean hasMore = (1 == JsonUtils.optInt(data, "hasmore", 0));

        PlayerManager.getInstance().appendToList(videoList, hasMore);
        getPlugin().appendPlaylist(videoList, hasMore);
    }

    /**
     * Parses the videos from "list" and the categories from "nav". It picks the category, then
     * finds the start item from the saved rid, updates the panel, and plays only when play is
     * true.
     */
    private void applyVideoList(JSONObject data, boolean play) {
        PagedList videoList = null;
        DefaultArrayFieldParser<MediaItem> videoParser = new DefaultArrayFieldParser<MediaItem>();
        videoList = videoParser.parseList(data, "list",
                VideoSerializer.getInstance(), null, null);
        PagedList navigation = new DefaultArrayFieldParser<MediaItem>().parseList(data, "nav",
                VideoSerializer.getInstance(), null, null);
        PlayerPanel plugin = getPlugin();
        // A nav list with a single entry is handled like no nav at all, and no category is
        // selected or saved.
        boolean hasNav = (navigation != null && navigation.size() > 1);
        if (hasNav) {
            // 使用上次保存的pid
            final int lastPlayPid = PrefUtils.getInt(lastPlayPidKey, 0);
            int pid = JsonUtils.optInt(data, "curpid", 0);
            boolean foundLastPlay = false;
            if(lastPlayPid != 0 && lastPlayPid != pid){
                // 若最后播放的pid与当前的pid不同，且存在，则选择它
                foundLastPlay = ListUtils.indexOf(navigation, new ItemFilter<MediaItem>() {
                    @Override
                    public boolean accept(MediaItem item) {
                        return item != null && item.tableId == lastPlayPid;
                    }
                })>= 0;
            }
            // For example, a saved pid of 12, a curpid of 5 and 12 present in nav marks 12 and
            // reloads category 12, skipping the list in this response. loadCategory saves 12
            // first, so that second response redirects again only if its own curpid differs.
            if(foundLastPlay){
                plugin.setStars(navigation, lastPlayPid);
                loadCategory(lastPlayPid, true);
                return;
            }else{
                // Falls back to the server's current category and saves it for the next launch.
                plugin.setStars(navigation, pid);
                PrefUtils.putInt(lastPlayPidKey, pid);
                currentCid = pid;
            }
        }

        final int lastPlayRid = PrefUtils.getInt(lastPlayRidKey, 0);
        int startIndex = 0;
        // The filter search returns -1 when the saved rid is absent (the other lookup tests it
        // with >= 0), and Math.max turns that into 0. For example, a rid at index 7 starts at 7,
        // and a missing rid starts at 0.
        if (lastPlayRid != 0) {
            // 使用上次保存的rid,否则，从列表第0条播放
            startIndex = Math.max(0, ListUtils.indexOf(videoList, new ItemFilter<MediaItem>() {
                @Override
                public boolean accept(MediaItem item) {
                    return item != null && item.tableId == lastPlayRid;
                }
            }));
        }
        boolean hasMore = (1 == JsonUtils.optInt(data, "hasmore", 0));
        // The panel always gets the list. PlayerManager's playlist is replaced and playback
        // started only when play is true.
        plugin.setPlaylist(videoList, startIndex, hasMore);
        if (play) {
            PlayerManager.getInstance().createPlayList(videoList, startIndex);
            playCurrentVideo();
        }
    }

    /**
     * Uses the registered Melnodex control if there is one, otherwise the fragment when it
     * implements PlayerControl. The fragment is then told to play its current item whatever the
     * item's source type.
     */
    private void startPlayback(MediaItem media) {
        PlayerControl melnodexControl = pluginsByType.get(SourceType.Melnodex);
        if (melnodexControl != null) {
            getPlugin().setPlayer(melnodexControl);
        } else if (mvFragment instanceof PlayerControl) {
            getPlugin().setPlayer(mvFragment);
        }
        mvFragment.playCurrentItem();
    }

    /**
     * Switches playerType to this item's source before anything else reads it. It hides the top
     * bar, shows the logo only for Youku items, and shows the player holder only for Melnodex or
     * Other items.
     */
    private void playVideo(final MediaItem media) {
        topBarHidden = false;
        PlayerPanel plugin = getPlugin();
        plugin.onPlayStateChanged(PlayState.PREPAREING);
        plugin.setVisible(true);
        playerType = media.resType;
        topBar.setVisibility(View.GONE);
        getPlugin().setLogoVisible(playerType == SourceType.Youku);

        playerHolder.setVisibility((playerType == SourceType.Melnodex || playerType == SourceType.Other) ? View.VISIBLE
                : View.GONE);

        // Saved so the next applyVideoList can start again from this video.
        PrefUtils.putInt(lastPlayRidKey, media.tableId);

        startPlayback(media);

        // Keeps a running count of played videos in preferences and reports each play with the
        // video's tableId.
        int times = PrefUtils.getInt("key_video_play_times", 0);
        times++;
        PrefUtils.putInt("key_video_play_times", times);
        LogSender.sendLog("", "game_play_video", "&rid="+media.tableId);
    }

    /**
     * API levels above HONEYCOMB and below KITKAT get a single raw flag value. KITKAT and later
     * hide the navigation bar and lay the content out full screen in immersive mode, with a
     * translucent navigation bar. Older levels are left unchanged.
     */
    public static void hideSystemUi(Activity activity) {
        // 状态栏和导航栏可隐藏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * A show request is ignored while topBarHidden is set, but a hide request always applies.
     */
    @Override
    public void setTopBarVisible(boolean visible) {
        if (visible) {
            if (!topBarHidden) {
                topBar.setVisibility(View.VISIBLE);
            }
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Saves cid as the last category before requesting, then fetches its first page; pageIndex
     * goes back to 0 after the list is applied, so the next onLoadMore asks for page 1.
     */
    @Override
    public void loadCategory(final int cid, final boolean play) {
        currentCid = cid;
        PrefUtils.putInt(lastPlayPidKey, currentCid);
        final ApiRequest request = ApiUrls.getSubList(cid, 0, pageSize);
        RequestFactory.createJsonRequest()
                .load(request, new RequestCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        applyVideoList(data, play);
                        pageIndex = 0;
                    }
                }, true, new RequestCallbacks.SimpleDataListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        applyVideoList(data, play);
                        pageIndex = 0;
                    }

                }, new RequestCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult errorResult) {

                    }
                });
    }

    /**
     * Stops the running control, jumps PlayerManager to the given index and plays whatever item is
     * there.
     */
    @Override
    public void playAt(int index) {
        stopCurrentPlugin();
        PlayerManager.getInstance().setCurIndex(index);
        playCurrentVideo();
    }
}

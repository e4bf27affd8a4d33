/*
 * Plays the playlist's current item on a SurfaceView through a VideoPlayer, from a finished or
 * partial cache file, a downloaded file or a network URI. loadMvUrl checks for a cache and for a
 * network before it requests a URL. The MvCacheListener registered on EventBus delivers URIs, and
 * each URI callback runs prepareSurface and then initMvPlayer, whose new surface hands the URI to
 * the player in surfaceCreated. A PlayTimer drives onTimer, which refreshes progress and, while
 * urlWaitTicks is counting, requests the URL again or gives up. Player callbacks report to the
 * PlayerPanel, retry failed sources and size the surface, while pauseFragment and resumeFragment
 * save the position and rebuild the player.
 */
package com.melnodex.video.ui.frg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import common.lib.base.log.Logger;
import common.lib.base.net.NetworkUtil;
import common.shared.base.util.PlayTimer;
import common.lib.base.util.ToastUtil;
import common.base.core.callback.Callback;
import common.lib.task.thread.ThreadUtil;
import lib.common.core.text.StringUtils;

import com.melnodex.video.core.ManagerProvider;
import com.melnodex.video.cache2.DownloadManager;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.observer.EventType;
import com.melnodex.video.listener.MvCacheListener;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.SourceType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.PlayerPanel;
import com.melnodex.video.player.model.PlayList;
import com.melnodex.video.player.model.PlayState;
import com.melnodex.video.player2.PlayerManager;
import com.melnodex.video.player.impl.PlayerEvent;
import com.melnodex.video.player.impl.VideoPlayer;

import java.io.File;

import shoujiduoduo.duovideolib.R;

/**
 * Serves both as the PlayTimer callback, whose onTimer runs every timerInterval once retryTimer is
 * started, and as the PlayerControl passed to the host through registerPlugin.
 */
@SuppressLint("NewApi")
public class DuoMvFrg extends BaseFragment implements
        PlayTimer.TimerCallback, PlayerControl {

    public static final String Tag = "DuoMvFrg";

    /**
     * Activity the fragment is attached to, cast in onAttach; next() is called on it to skip a
     * source and onClose() to close the player.
     */
    private PlayerHost host;

    /**
     * Set true when the player reaches state 4 and false on completion or in resetState.
     */
    private boolean playing = false;

    /**
     * URI of the source being played; set by initMvPlayer, read by surfaceCreated to feed the
     * player and by getBufferPercent to measure a partial cache file.
     */
    private Uri mvUri = null;

    public String qualityType = null;

    private PlayerSurfaceView surfaceView = null;

    /**
     * Callback for the current surface; prepareSurface replaces it before each initMvPlayer so the
     * new surface registers a fresh one, and pauseFragment drops it.
     */
    SurfaceCallback surfaceCallback = null;

    /**
     * Calls back onTimer every timerInterval once started by loadMvUrl or resumeFragment; it is
     * stopped on pause, on view destruction and when onTimer finds the fragment destroyed.
     */
    PlayTimer retryTimer = new PlayTimer(this);

    /**
     * Position handed to the next player: surfaceCreated seeks to it when non-zero; pauseFragment
     * and onError refresh it, and resetState and playNext zero it.
     */
    int seekPosition = 0;
    int duration = 0;
    int currentPosition = 0;
    boolean preparing = false;

    // -1：未请求；>=0：等待地址的计时次数；-2：已开始播放
    int urlWaitTicks = -1;
    /**
     * The wait limits are divided by timerInterval to get tick counts: with 1000 they give 12
     * ticks before the URL is requested again and 32 ticks before the wait is reported as an
     * error.
     */
    private static final int URL_WAIT_LIMIT = 12000;
    private static final int TIMEOUT_LIMIT = 32000;
    /**
     * Number of consecutive offline calls to loadMvUrl that only skip to the next source; the
     * sixth shows the no-network dialog instead.
     */
    protected static final int MAX_OFFLINE_RETRY = 5;
    int timerInterval = 1000;

    private RelativeLayout mvContainer;
    /**
     * Together with cacheIncomplete, selects how getBufferPercent measures buffering: from the
     * cache file size, as 100, or from the player.
     */
    private boolean fromCache = false;
    /**
     * Set in onDestroyView so onTimer, onError and onStateChanged stop acting once the view is
     * gone; cleared again in onCreateView.
     */
    private boolean destroyed = false;

    /**
     * Panel returned by the host's registerPlugin in onCreateView; it receives every state,
     * progress, buffer and layout update, so callbacks that use it assume onCreateView has run.
     */
    private PlayerPanel playerView = null;

    boolean cacheIncomplete = false;
    boolean urlFailed = false;

    String statusMessage = "";

    /**
     * Seek positions saved by pauseFragment; onGetMVPlayerCacheFile picks one for a partial cache
     * file depending on isMp4Quality, and resetState zeroes both.
     */
    private int cacheSeekPosition = 0;
    private int networkSeekPosition = 0;


    /**
     * Registered on EventBus under OBSERVER_MVCACHE in onAttach and removed in onDetach; its
     * callbacks deliver a cache, download or network URI, or an error, and each URI callback
     * ignores the event unless the fragment is resumed.
     */
    private MvCacheListener cacheListener = new MvCacheListener() {

        // Replaces whatever is in the container with a new full-size surface. prepareSurface must
        // run first because the surface is bound to the current surfaceCallback, which starts
        // playback in surfaceCreated. The layout and focus calls after adding it let the panel and
        // the new view redo their layout.
        private void initMvPlayer(Uri mvUri) {
            DuoMvFrg.this.mvUri = mvUri;
            hideVideoView();

            surfaceView = new PlayerSurfaceView(getActivity());
            surfaceView.getHolder().setType(
                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceView.setFocusable(true);
            surfaceView.setFocusableInTouchMode(true);
            surfaceView.requestFocus();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(lp);
            surfaceView.setBackgroundColor(0);
            addSurfaceView(surfaceView, lp);
            // Places the video surface in the media-overlay layer, above an ordinary SurfaceView
            // but behind the window itself.
            surfaceView.setZOrderMediaOverlay(true);

            playerView.onLayoutChanged();

            showVideoView();
            surfaceView.requestLayout();
            surfaceView.invalidate();
            surfaceView.requestFocus();
        }

        @Override
        public void onGetMVPlayerCacheFile(Uri mvUri,
                                           boolean cacheFinish) {
            Logger.error("mvtrace", "onGetMVPlayerCacheFile");
            if (!isResumed()) {
                return;
            }
            fromCache = true;

            statusMessage = "";
            if (mvUri != null) {
                cacheIncomplete = !cacheFinish;
                prepareSurface();
                initMvPlayer(mvUri);
                // For a partial file the seek target comes from the position saved for the
                // matching quality: cacheSeekPosition for MP4, networkSeekPosition otherwise; a
                // finished cache leaves seekPosition as it is, and surfaceCreated applies it when
                // the new surface exists.
                if (cacheIncomplete) {
                    if (isMp4Quality()) {
                        seekPosition = cacheSeekPosition;
                    } else {
                        seekPosition = networkSeekPosition;
                    }
                }

                if (cacheFinish) {
                    logStartPlay("finish_cache");
                } else {
                    logStartPlay("unfinish_cache");
                }
                Logger.debug(DuoMvFrg.Tag,
                        "startplay：" + mvUri.toString() + " pos:" + seekPosition);
            } else {
                Logger.error(DuoMvFrg.Tag, "get cache mv antistealingurl error!");
            }
        }

        // Plays straight from the network URI; with fromCache false, getBufferPercent uses the
        // player's own buffer percentage. A non-zero seekPosition is applied to the new player
        // here and again in surfaceCreated.
        @Override
        public void onGetMVPlayerUrl(Uri mvUri) {
            // 缓存未使用
            {
                if (!isResumed()) {
                    return;
                }
                fromCache = false;
                if (mvUri != null) {
                    cacheIncomplete = false;
                    prepareSurface();
                    initMvPlayer(mvUri);
                    if (seekPosition != 0) {
                        getPlayer().seekTo(seekPosition);
                        Logger.debug("DuoMvFrg",
                                "--1--------------onGetMVPlayerUrl---seekTo-"
                                        + seekPosition);
                        Logger.debug("DuoMvFrg",
                                "--1--------------onGetMVPlayerUrl---seekTo-"
                                        + seekPosition);
                    }
                    logStartPlay("network");
                } else {
                    Logger.error("DuoMvFrg", "get mv antistealingurl error!");
                }
            }
        }

        // A finished download is fully local, so the buffer bar is set straight to 100.
        @Override
        public void onGetMVPlayerDownloadFile(Uri downFile) {
            if (!isResumed()) {
                return;
            }
            fromCache = true;
            statusMessage = "";
            if (downFile != null) {
                cacheIncomplete = false;
                prepareSurface();

                initMvPlayer(downFile);
                Logger.debug(DuoMvFrg.Tag,
                        "startplay：" + downFile.toString() + " pos:" + seekPosition);
                playerView.onBufferProgress(100);
                logStartPlay("download");
            } else {
                Logger.error(DuoMvFrg.Tag,
                        "get download mv antistealingurl error!");
            }
        }

        // Any auto stop closes the player through releasePlayer, whatever isFinish says.
        @Override
        public void onMVPlayerAutoStop(boolean isFinish) {
            releasePlayer();
        }

        // A failed URL request counts as an error for the current item and puts the panel in
        // ERROR; no retry is started here.
        @Override
        public void onMVGetAntiStealingUrlError(int errorCode) {
            statusMessage = "";
            cacheIncomplete = false;
            Logger.error(DuoMvFrg.Tag,
                    "get mv antistealingurl error:" + errorCode);
            updateRetryCount();
            playerView.onPlayStateChanged(PlayState.ERROR);
        }

        @Override
        public void onMVPlayerPrepareBegin() {

        }

        // Clears the retrying flag that onError sets before it calls continueRequestMvPlayUrl.
        @Override
        public void onGetFileSize(long fileSize) {
            retrying = false;
        }

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onDownloadProgress(int value) {
        }

        @Override
        public void onDownloadError(int error) {

        }
    };

    /**
     * firstResume makes the first resumeFragment only start the timer, and pauseFragment also
     * clears it; wasPlaying records at pause whether the player was running.
     */
    private boolean firstResume = true;
    private int networkRetryCount = 0;
    private boolean wasPlaying = true;

    public DuoMvFrg() {

    }

    /**
     * Releases and drops the current player so the next getPlayer builds a new one with its
     * listeners attached, then requests a URL in MP4 quality; preparing stays true until
     * onPrepared.
     */
    private void resetPlayer() {

        qualityType = QUALITYTYPE_HIGH;
        preparing = true;
        userRequested = false;

        getPlayer().release();
        player = null;
        requestMvUrl();
    }

    /**
     * Buffer estimate for seekTo. For a partial cache file it divides the file's current length by
     * the item's fileSize, e.g. 5,000,000 of 20,000,000 bytes gives 25. A missing file gives 0, a
     * finished cache 100, and a network source the player's own percentage.
     */
    private int getBufferPercent() {
        if (fromCache) {
            if (cacheIncomplete) {
                String path = mvUri != null ? mvUri.getPath() : null;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        int percent = (int) (file.length() * 1.0f
                                / PlayerManager.getInstance().getCurBean().fileSize * 1.0f * 100);
                        return percent;
                    }
                }
                return 0;
            } else {
                return 100;
            }
        } else {
            VideoPlayer player = getPlayer();
            return player != null ? player.getBufferPercentage() : 0;
        }
    }

    /**
     * 联网请求URL
     */
    private void requestMvUrl() {
        MediaItem item = PlayerManager.getInstance().getCurBean();
        if (item == null)
            return;

        Logger.debug(Tag, "requestMvUrl");
        // Setting 0 arms onTimer's wait counter; a call with no current item returns before this
        // and leaves the counter unchanged.
        urlWaitTicks = 0;
        ManagerProvider.getDownloadManager().requestMvPlayUrl(item, qualityType);
    }

    public int getDuration() {
        return getPlayer().getDuration();
    }

    public int getOriLeftMargin() {
        return originalLeftMargin;
    }

    public int getOriTopMargin() {
        return originalTopMargin;
    }

    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }

    /**
     * Clears positions and flags so the next source starts from zero; it does not touch the player
     * or errorCount.
     */
    private void resetState() {
        seekPosition = 0;
        cacheSeekPosition = networkSeekPosition = 0;
        playing = false;
        duration = 0;
        currentPosition = 0;
        fromCache = false;
    }

    public View getVideoView() {
        return this.surfaceView;
    }

    void initPlayer() {
        getPlayer();
    }

    public void hideVideoView() {
        mvContainer.removeAllViews();
        mvContainer.setVisibility(View.GONE);
    }

    /**
     * State 4 is the value onStateChanged maps to PLAYING; togglePlay uses the same test.
     */
    public boolean isPlaying() {
        return getPlayer().getState() == 4;
    }

    /**
     * Created lazily by getPlayer and set to null by resetPlayer and pauseFragment, so the next
     * access builds a fresh instance.
     */
    VideoPlayer player;

    /**
     * Never returns null: a missing player is created with the player and seek-complete listeners
     * and the activity context; synchronized so two callers cannot each create one.
     */
    synchronized VideoPlayer getPlayer() {
        if (player == null) {
            player = VideoPlayer.create();
            player.setPlayerListener(playerListener);
            player.setSeekCompleteListener(seekCompleteListener);
            player.setContext(this.getActivity());
        }
        return player;
    }

    /**
     * Must run before each initMvPlayer: the new SurfaceCallback is bound to the new surface, and
     * zeroing the stored video size lets adjustSurfaceSize compute margins again for the new
     * source.
     */
    void prepareSurface() {
        surfaceCallback = new SurfaceCallback();
        duration = 0;
        videoWidth = videoHeight = 0;
        getPlayer();
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Logger.debug(Tag, "surfaceChanged");
        }

        /**
         * Playback starts only here, once a surface exists: the holder and URI go to the player,
         * the saved position is applied, and start waits for the panel's ad through
         * startMediaPlayer. Without a URI nothing happens.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(Tag, "surfaceCreated");
            VideoPlayer player = getPlayer();
            if (player == null || mvUri == null) {
                return;
            }
            player.setSurfaceHolder(holder);
            player.setUri(mvUri);
            if (seekPosition != 0) {
                player.seekTo(seekPosition);
            }
            startMediaPlayer(player);
            if (playerView != null) {
                playerView.onLayoutChanged();
            }
            // Restarts onTimer's wait counter from the moment the surface is created; it keeps
            // counting until onStateChanged sets it to -2 when playback starts.
            urlWaitTicks = 0;

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Compares against QUALITYTYPE_HIGH, which loadMvUrl and resetPlayer set before each request.
     */
    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(qualityType);
    }

    public static final String QUALITYTYPE_HIGH = "MP4";

    /**
     * Loads or reloads the current item: it starts the timer, then picks a path. A cached URI, a
     * downloaded path or a live connection resets the offline count and requests the URL through
     * resetPlayer. Offline, each call skips to the next source until networkRetryCount passes
     * MAX_OFFLINE_RETRY: calls one to five skip, and the sixth shows a dialog whose cancel button
     * closes the player.
     */
    public void loadMvUrl() {
        Logger.info(Tag,
                "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        fromCache = false;
        qualityType = QUALITYTYPE_HIGH;
        retryTimer.start(timerInterval);

        PlayList playList = PlayerManager.getInstance().getPlayList();
        if(playList == null)
            return;

        MediaItem item = playList.getCurBean();
        if (item == null || StringUtils.isEmpty(item.getUrl())) {
            ToastUtil.show("该视频无法播放");
            return;
        }

        Uri cacheUri = ManagerProvider.getCacheManager().getCacheUri(item,
                qualityType);
        String path = ManagerProvider.getDownloadManager().resolvePath(item,
                qualityType);
        if (cacheUri != null || !TextUtils.isEmpty(path)) {
            // 取到了缓存uri，直接播放本地缓存文件
            networkRetryCount = 0;
            resetPlayer();
            return;
        }
        if (NetworkUtil.isConnected()) {
            networkRetryCount = 0;
            if (NetworkUtil.isMobile()) {
                ToastUtil.show("当前正在使用移动网络，请注意流量");
            }
            resetPlayer();
            return;
        } else {
            ++networkRetryCount;
            // Without an activity no dialog can be built, so that call also skips to the next
            // source.
            if (networkRetryCount > MAX_OFFLINE_RETRY && getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("当前网络不可用，建议您播放已下载资源。")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        releasePlayer();
                                    }
                                }).show();
            } else {
                Logger.debug(Tag, "no network, try next one, times:" + networkRetryCount);
                playNextSource();
            }
        }
    }

    /**
     * Stops and clears this source before asking the host for the next one.
     */
    public void playNextSource() {
        stop();
        host.next();
    }

    /**
     * Saves the playback position into all three seek fields unless the player is in state 2,
     * records whether it was running, and hands the player to a PlayerReleaseTask through
     * ThreadUtil. The field is nulled at once so later calls build a new player. The activity is
     * then put back to portrait, the fullscreen flag is cleared and the surface is removed.
     */
    public void pauseFragment() {
        Logger.debug(Tag, "fragment pasue");
        this.retryTimer.stop();
        // Makes sure a player exists before its position and state are read.
        initPlayer();
        VideoPlayer player = getPlayer();
        if (player.getState() != 2) {
            seekPosition = player.getCurrentPosition();
        }
        cacheSeekPosition = networkSeekPosition = seekPosition;
        firstResume = false;
        wasPlaying = player.isPlaying();
        ThreadUtil.execute(ThreadUtil.ThreadMode.IMMEDIATELY, new PlayerReleaseTask(player));
        this.player = null;
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }

        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFullscreenFlag(false);
        hideVideoView();
    }

    /**
     * The activity must implement PlayerHost or the cast throws; the listener registered here is
     * removed in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        host = (PlayerHost) activity;
        ManagerProvider.getDownloadManager().autoClearOldCacheFiles();
        EventBus.getInstance().register(EventType.OBSERVER_MVCACHE,
                cacheListener);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        destroyed = false;
        View v = inflater.inflate(R.layout.fragment_duo_video_player, container,
                false);
        mvContainer = (RelativeLayout) v.findViewById(R.id.mv_video_view);
        // The panel returned here is the one every later callback reports to.
        playerView = ((PlayerHost) getActivity()).registerPlugin(this, SourceType.Melnodex);
        showMediaInfo(PlayerManager.getInstance().getCurBean());
        return v;
    }

    @Override
    public void onDestroyView() {
        if (this.retryTimer != null) {
            this.retryTimer.stop();
        }
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(EventType.OBSERVER_MVCACHE,
                cacheListener);
        super.onDetach();
    }

    /**
     * The first resume only restarts the timer; later ones reload the source through loadMvUrl and
     * call togglePlay if playback was not running when the fragment paused.
     */
    public void resumeFragment() {
        Logger.debug(Tag, "fragment resume");
        retryTimer.start(timerInterval);
        if (firstResume) {
            firstResume = false;
            return;
        }
        loadMvUrl();
        if (!wasPlaying) {
            togglePlay();
        }
    }

    /**
     * Counts errors per item: the first error for a tableId that differs from lastBeanKey sets
     * errorCount to 0, and each further one adds 1, so onError gives up on the fifth counted error
     * in a row (0, 1, 2, 3, 4). onStateChanged resets the count when playback starts.
     */
    protected void updateRetryCount() {
        MediaItem item = PlayerManager.getInstance().getCurBean();
        if (item != null) {
            if (lastBeanKey != item.tableId) {
                lastBeanKey = item.tableId;
                errorCount = 0;
            } else {
                errorCount++;
            }
        }
    }

    /**
     * Unhooks the surface callback, releases the download manager's proxy and lets the host close
     * the player; the back key, auto stop and the offline dialog all use it.
     */
    public void releasePlayer() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        ManagerProvider.getDownloadManager().releaseProxy();
        host.onClose();
    }

    /**
     * Runs on every timer tick and state change, but acts only while resumed and playing; the
     * panel update is posted through EventBus with the position captured here.
     */
    void updateProgress() {
        if (!isResumed()) {
            return;
        }

        final VideoPlayer player = getPlayer();
        if (player.isPlaying()) {
            currentPosition = player.getCurrentPosition();

            if (playerView != null) {
                EventBus.getInstance().post(new EventBus.EventCallback() {
                    @Override
                    public void onEvent() {
                        playerView.onProgress(currentPosition);
                        playerView.onDurationChanged(player.getDuration());
                    }
                });
            }
        }
    }

    public void showVideoView() {
        mvContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set on the first refused seek and never cleared in this class, so the warning toast appears
     * once per fragment instance.
     */
    boolean seekWarningShown = false;

    /**
     * Returns true only when a seek past the buffered part was started by cancelling busy
     * downloads. The progress becomes a truncated percentage of the duration, e.g. 50000 of 200000
     * gives 25. At 100 or more nothing happens. At or below the buffer percentage the player
     * seeks, with negatives clamped to 0, and starts. Otherwise busy downloads are cancelled and
     * the panel shows buffering; with no busy downloads, a one-time toast says seeking has to wait
     * for the download.
     */
    public boolean seekTo(int progress) {
        VideoPlayer player = getPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufferPercent = this.getBufferPercent();
            int now = (int) (progress * 1.0f / duration * 100);
            Logger.debug(Tag, "changeProgress, bufPercent:" + bufferPercent
                    + ", playPercent:" + now);
            if (now >= 100) {
                return false;
            }
            if (now <= bufferPercent) {
                int target = progress < 0 ? 0 : progress;

                Logger.error("SeekTo", "track seeTo::" + progress);
                player.seekTo(target);
                player.start();
                return false;
            }
            if (progress > duration) {
                progress = duration;
            }
            if (ManagerProvider.getDownloadManager().isBusy()) {
                ManagerProvider.getDownloadManager().cancelAll();
                currentPosition = progress;
                player.seekTo(progress);
                player.start();
                Logger.debug("SeekTo", "at buffer outter:" + now + ">"
                        + bufferPercent + ",but <" + duration);
                playerView.onPlayStateChanged(PlayState.BUFFERING);
                return true;
            }
            if (!seekWarningShown) {
                seekWarningShown = true;
                ToastUtil.show("无法调整进度，请下载完成后重试");
            }
        }
        return false;
    }

    /**
     * Shows the new item, clears the positions and loads it through loadMvUrl; the mobile-data
     * flags are set only on the first such call on a mobile network, since mobileDataPrompted is
     * never cleared here.
     */
    private void playNext(MediaItem item) {
        if (item == null)
            return;

        showMediaInfo(item);
        seekPosition = 0;
        currentPosition = 0;
        if (NetworkUtil.isMobile() && !mobileDataPrompted) {
            mobileDataPrompted = true;
            mobileDataPending = true;
        }

        getPlayer().release();

        Logger.debug(Tag, "playNext");
        loadMvUrl();
    }

    /**
     * Leaves the fragment idle: the player is released, the surface removed, and positions and
     * flags reset.
     */
    public void stop() {
        Logger.debug(Tag, "Stop play mv");
        getPlayer().release();
        hideVideoView();
        resetState();
    }

    @Override
    public void playCurrentItem() {
        playNext(PlayerManager.getInstance().getCurBean());
    }

    /**
     * Order matters: progress is refreshed first, then nothing else runs while the splash ad shows
     * or the player is playing. If the view has been destroyed, the timer stops itself.
     */
    @Override
    public void onTimer() {
        updateProgress();
        if (playerView.isSplashAdShowing()) {
            return;
        }
        if (getPlayer() != null && getPlayer().isPlaying()) {
            return;
        }

        if (destroyed) {
            Logger.debug(Tag, "onTimer, Frg has destroyed, return");
            this.retryTimer.stop();
            return;
        }
        // Past URL_WAIT_LIMIT ticks the URL is requested once more for the item, guarded by
        // shouldRetry. Past TIMEOUT_LIMIT the counter goes to -1 so the wait stops, the error is
        // counted and the panel shows ERROR. With 1000 per tick, a stalled load sends the repeat
        // request at tick 13 and fails at tick 33.
        if (urlWaitTicks >= 0) {
            urlWaitTicks += 1;
            MediaItem item = PlayerManager.getInstance().getCurBean();
            if (urlWaitTicks > URL_WAIT_LIMIT / timerInterval
                    && item != null
                    && !shouldRetry(item.tableId)) {
                ManagerProvider.getDownloadManager().requestMvPlayUrl(item, qualityType);
                setRetryPending(item.tableId);
            } else if (urlWaitTicks > TIMEOUT_LIMIT / timerInterval) {
                urlWaitTicks = -1;
                Logger.error("mvtrace", "playNextMv");
                updateRetryCount();
                if (playerView != null) {
                    playerView.onPlayStateChanged(PlayState.ERROR);
                }
                retryPending = false;
            }
        }
    }

    /**
     * Deletes the current item's cache file for this quality before reloading, so a bad file is
     * not played again.
     */
    @Override
    public void retryPlay() {
        Logger.debug(Tag, "retryPlay");
        ManagerProvider.getDownloadManager().deleteBadCacheFile(
                PlayerManager.getInstance().getCurBean(), qualityType);
        loadMvUrl();
    }

    /**
     * Returns whether the repeat URL request was already sent for this id; a different id resets
     * the flag and becomes the remembered one.
     */
    private boolean shouldRetry(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
            retryPending = false;
        }
        return retryPending;
    }

    /**
     * Marks the repeat request for this id as sent, so onTimer will not send another one for the
     * same item.
     */
    private void setRetryPending(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
        }
        retryPending = true;
    }

    private boolean retryPending = false;
    private long lastBeanId = 0;

    //////////////////////////////////////////
    //  控制相关
    /////////////////////////////////////////

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Pauses in state 4, which onStateChanged treats as playing; any other state calls start.
     */
    @Override
    public void togglePlay() {
        VideoPlayer player = getPlayer();
        if (player != null) {
            if (player.getState() == 4) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Back closes the player and reports the key as handled; any other key is left to the caller.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Logger.debug(Tag, "KEYCODE_BACK");
                releasePlayer();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The flag change takes effect only when the modified attributes are passed back through
     * setAttributes.
     */
    private void setFullscreenFlag(final boolean enable) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (enable) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(attrs);
    }

    /**
     * A finished seek ends the panel's buffering display that seekTo or onError may have started.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            playerView.onBufferEnd();
        }
    };

    //////////////////////////////////////////////
    //  player listener
    //////////////////////////////////////////////
    private PlayerEvent.PlayerListener playerListener = new PlayerEvent.PlayerListener() {

        @Override
        public void onBufferingUpdate(PlayerEvent event, int percentage) {
            playerView.onBufferProgress(percentage);
        }

        // Starts the player only if its target state is 4, the value onStateChanged treats as
        // playing; the duration is read after preparation.
        @Override
        public void onPrepared(PlayerEvent videoplayer) {
            Logger.debug(Tag, "onPrepared");
            VideoPlayer player = getPlayer();
            if (player.getTargetState() == 4) {
                startMediaPlayer(player);
            }
            duration = player.getDuration();
            preparing = false;
        }

        // Ignored once the view is destroyed. Otherwise the error is counted, and past three it
        // goes to the panel. A malformed error with what unknown or 260 first deletes the cache
        // file. Outside the IO case below, the cache file is deleted and loadMvUrl starts over. In
        // that IO case playback resumes from currentPosition by asking the download manager to
        // continue, and the panel gets the error only if that request is refused.
        @Override
        public boolean onError(PlayerEvent videoplayer, int what, int extra) {
            if (destroyed) {
                Logger.debug(Tag, "onError, " + what + "--->" + extra);
                Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.debug(Tag, "onError, " + what + "--->" + extra);
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260) && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                // 删除出错的资源
                ManagerProvider.getDownloadManager().deleteBadCacheFile(
                        PlayerManager.getInstance().getCurBean(),
                        qualityType);
            }
            updateRetryCount();
            if (errorCount > 3) {
                playerView.onError(what, extra);
                return true;
            }

            if (currentPosition > 0) {
                playerView.onPlayStateChanged(PlayState.BUFFERING);
            } else {
                playerView.onPlayStateChanged(PlayState.PREPAREING);
            }

            // && binds tighter than ||, so this branch takes any extra other than IO, or an IO
            // extra with what outside unknown, 260 and 261.
            if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN && what != 260 && what != 261 || extra != MediaPlayer.MEDIA_ERROR_IO) {
                // 删除出错的资源并重新加载地址
                ManagerProvider.getDownloadManager().deleteBadCacheFile(
                        PlayerManager.getInstance().getCurBean(), qualityType);
                loadMvUrl();
            } else {
                seekPosition = currentPosition;
                Logger.debug(Tag, "onError " + " position:" + seekPosition + "--->");

                // 从当前位置继续下载
                EventBus.getInstance().post(new EventBus.EventCallback() {

                    @Override
                    public void onEvent() {
                        retrying = true;
                        DownloadManager dm = ManagerProvider
                                .getDownloadManager();
                        if (!dm.continueRequestMvPlayUrl(
                                PlayerManager.getInstance()
                                        .getCurBean(), qualityType,
                                currentPosition)) {
                            playerView.onError(what, extra);
                        }
                    }
                });
                Logger.debug("MVCache", seekPosition
                        + "###2###--------------OnErrorListener----" + what
                        + "-" + extra + "-----######" + videoplayer.getState());
            }
            return true;
        }

        @Override
        public void onCompletion(PlayerEvent videoplayer) {

        }

        // Drives the panel from the player's state. State 4 marks playing, stops onTimer's wait
        // with -2 and resets errorCount. State 1 shows buffering if playback had advanced and
        // preparing otherwise. Completion is checked separately, so it can follow either.
        @Override
        public void onStateChanged(PlayerEvent player) {
            if (destroyed) {
                Logger.debug(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            updateProgress();
            PlayerEvent current = getPlayer();
            if (current.getState() == 4) {
                playing = true;
                urlWaitTicks = -2;
                errorCount = 0;
                playerView.onPlayStateChanged(PlayState.PLAYING);
            } else if (current.getState() == 1) {
                if (currentPosition > 0) {
                    playerView.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    playerView.onPlayStateChanged(PlayState.PREPAREING);
                }
            }

            if (current.isCompleted()) {
                Logger.error(Tag, "mv complete");
                playerView.onPlayStateChanged(PlayState.COMPLETED);
                playing = false;
            }

        }

        @Override
        public void onVideoSizeChanged(PlayerEvent event, int width, int height) {
            adjustSurfaceSize(width, height);
        }

        @Override
        public void onInfo(PlayerEvent event, int what, int extra) {

        }

    };

    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * On the first non-zero size for a source, computes margins that fit the video to the screen's
     * long side. The screen size is swapped so width is the shorter edge, then the screen ratio is
     * compared with the video's height/width. E.g. for a 1080x1920 screen and a 1280x544 video,
     * 0.5625 > 0.425, so the video spans 1920*544/1280 = 816 and the top and bottom margins are
     * (1080-816)/2 = 132. Every call with a non-zero size also fixes the surface buffer to the
     * video size.
     */
    public void adjustSurfaceSize(int width, int height) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }
        int screenWidth = outPoint.x;
        int screenHeight = outPoint.y;

        // 宽高固定了竖屏，调整一下大小
        if (screenWidth >= screenHeight) {
            int shorter = screenHeight;
            screenHeight = screenWidth;
            screenWidth = shorter;
        }

        if (width != 0 && videoWidth == 0 && videoHeight == 0) {
            double ww = screenWidth;
            double hh = screenHeight;
            double rr = ww * 1.0 / hh;
            double vr = height * 1.0 / width;
            RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (rr > vr) {
                int vw = screenHeight * height / width;
                int margin = (screenWidth - vw) / 2;
                lpt.setMargins(0, margin, 0, margin);
                originalTopMargin = margin;
            } else {
                int vh = screenWidth * width / height;
                int margin = (screenHeight - vh) / 2;
                lpt.setMargins(margin, 0, margin, 0);
                originalLeftMargin = margin;
            }
            surfaceView.setLayoutParams(lpt);

            videoWidth = width;
            videoHeight = height;
            if (playerView != null) {
                ThreadUtil.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.onLayoutChanged();
                    }
                });
            }
        }
        if (surfaceView != null && width != 0 && height != 0) {

            surfaceView.getHolder().setFixedSize(width, height);
        }

    }

    // 左右边距
    private int originalLeftMargin = 0;

    /**
     * Margins set by adjustSurfaceSize, which updates only the one for the branch it takes;
     * getOriLeftMargin and getOriTopMargin return them.
     */
    private int originalTopMargin = 0;

    /**
     * Static, so the task holds only the player and not the fragment; it releases the instance
     * that pauseFragment has already detached.
     */
    private static class PlayerReleaseTask implements Runnable{
        private VideoPlayer player;
        public PlayerReleaseTask(VideoPlayer player){
            this.player = player;
        }

        @Override
        public void run() {
            if(player != null){
                player.release();
            }
        }
    }

    /**
     * Touch and trackball events return false, so they pass on to other views. onMeasure uses the
     * player's video size when the parent leaves the size unspecified, through getDefaultSize;
     * since getPlayer creates a player when none exists, measuring can create one.
     */
    class PlayerSurfaceView extends SurfaceView {
        public PlayerSurfaceView(Context context, AttributeSet attrs,
                                 int defStyle) {
            super(context, attrs, defStyle);
        }

        public PlayerSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PlayerSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            VideoPlayer player = getPlayer();
            if (player != null) {
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();
                this.setMeasuredDimension(
                        getDefaultSize(width, widthMeasureSpec),
                        getDefaultSize(height, heightMeasureSpec));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * retrying is set while onError's resume-from-position request is pending and cleared by
     * onGetFileSize; lastBeanKey and errorCount belong to updateRetryCount.
     */
    boolean retrying = false;
    protected long lastBeanKey = 0;
    protected int errorCount = 0;
    boolean userRequested = false;
    protected boolean errorShown = false;
    boolean autoPlayEnabled = false;
    protected boolean mobileDataPending = false;
    protected boolean mobileDataPrompted = false;

    /**
     * start is deferred through doAfterAd's callback until the panel has finished any ad.
     */
    private void startMediaPlayer(final VideoPlayer player) {
        playerView.doAfterAd(new Callback<Object>() {
            @Override
            public Object onResult(Object o, Object value) {
                player.start();
                return null;
            }
        });
    }

    /**
     * Logs the kind of source ("network", "download", "finish_cache" or "unfinish_cache") when the
     * playlist has a current item.
     */
    private void logStartPlay(String statType) {
        PlayList list = PlayerManager.getInstance().getPlayList();
        MediaItem item = list.getCurBean();
        final StringBuilder args = new StringBuilder();
        if (item != null) {
            args.append("&rid=" + item.tableId);
            Logger.error("startPlay", "logStartPlay:" + statType);
        }
    }

    /**
     * Clipping keeps the surface inside the container's bounds when margins from adjustSurfaceSize
     * shrink it.
     */
    public void addSurfaceView(PlayerSurfaceView surfaceView, RelativeLayout.LayoutParams lp) {
        mvContainer.setClipChildren(true);
        mvContainer.addView(surfaceView, lp);
    }

    /**
     * Does nothing until onCreateView has set playerView.
     */
    public void showMediaInfo(MediaItem item) {
        if (item != null && playerView != null) {
            playerView.setTitle(item.title);
            playerView.onDurationChanged(item.duration);
        }
    }

}

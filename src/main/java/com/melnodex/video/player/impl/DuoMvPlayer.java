/*
 * Plays the current playlist item in a RelativeLayout by asking the download manager for a play
 * URI and drawing the video on a TextureView. The URI comes back as a cache file, a downloaded
 * file or a stream URL through cacheListener, which is registered on the event bus.
 * startPlayIfReady joins the two inputs: the surface callback and every URI callback call it, and
 * it does nothing until both mvUri and mSurface are set. A PlayTimer calls onTimer every
 * timerInterval ms to push progress to the PlayerPanel and to time a pending URL request,
 * re-requesting or reporting an error past fixed limits. Player errors feed a per-item retry
 * counter that chooses between retrying and showing the error; destroy unregisters the listener
 * and stops the timer.
 */
package com.melnodex.video.player.impl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import common.lib.base.log.Logger;
import common.lib.base.net.NetworkUtil;
import common.shared.base.util.PlayTimer;
import common.lib.base.util.ToastUtil;
import common.base.core.callback.Callback;
import lib.common.core.text.StringUtils;

import com.melnodex.video.core.ManagerProvider;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.observer.EventType;
import com.melnodex.video.listener.MvCacheListener;
import com.melnodex.video.log.LogSender;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.SourceType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.PlayerPanel;
import com.melnodex.video.player.model.PlayState;
import com.melnodex.video.player2.PlayerManager;

import java.io.File;

/**
 * Implements PlayTimer.TimerCallback so that mProgressTimer drives onTimer, and PlayerControl so
 * that the PlayerPanel can seek, pause and retry.
 */
@SuppressLint("NewApi")
public class DuoMvPlayer extends RelativeLayout implements PlayTimer.TimerCallback, PlayerControl {
    public final static String Tag = "DuoMvPlayer";

    VideoPlayer mediaPlayer;

    public final static String QUALITYTYPE_HIGH = "MP4";
    /**
     * In milliseconds; divided by timerInterval (1000) it gives 12 timer ticks of waiting before
     * onTimer re-requests the play URL.
     */
    private static final int URL_WAIT_LIMIT = 1000 * 12;
    /**
     * With timerInterval 1000 this is 32 ticks, after which onTimer gives up on the request and
     * reports PlayState.ERROR.
     */
    private static final int TIMEOUT_LIMIT = 1000 * 32;
    /**
     * loadMvUrl skips to the next item while offline up to this many times; the 6th consecutive
     * offline call shows a dialog instead.
     */
    protected static final int MAX_OFFLINE_RETRY = 5;
    private boolean started = false;

    /**
     * Set by the cacheListener URI callbacks and cleared by stop; startPlayIfReady needs it
     * non-null.
     */
    private Uri mvUri = null;
    public String qualityType = null;// 视频的清晰度

    private MvTextureView mTextureView = null;

    /**
     * Wraps the TextureView's SurfaceTexture; created in onSurfaceTextureAvailable and released
     * and nulled in stop.
     */
    private Surface mSurface = null;

    PlayTimer mProgressTimer = new PlayTimer(this);

    /**
     * Start offset in ms that startPlayIfReady applies before starting; 0 means no seek.
     */
    int seekPosition = 0;
    int duration = 0;
    int currentPosition = 0;
    boolean loading = false;

    /**
     * Tick counter for onTimer: set to 0 when a URL is requested or handed to the player, -2 when
     * the player reaches state 4, and -1 after a timeout.
     */
    int requestTimeoutCount = -1;
    int timerInterval = 1000;

    /**
     * True when the URI came from a cache or downloaded file; getBufferPercent then reads the file
     * size instead of asking the player.
     */
    private boolean usingCache = false;
    private boolean destroyed = false;
    private PlayerPanel playerView = null;
    private Context mContext = null;

    /**
     * textureview的回调
     */
    private TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself; the Surface
            // wrapper is released separately in stop.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                int height) {
            Logger.error("DuoMvPlayer", "onSurfaceTextureAvailable");
            // The URI may already have arrived before the surface, so startPlayIfReady is tried
            // from this side too.
            mSurface = new Surface(surface);
            startPlayIfReady();
        }

    };

    /**
     * True while a partly cached file is playing; getBufferPercent then computes a percentage from
     * the file length.
     */
    boolean cacheIncomplete = false;
    boolean pendingResume = false;
    String lastUrl = "";
    /**
     * Both positions are saved by onFragmentPause; onGetMVPlayerCacheFile picks one as the resume
     * point for a partial cache file.
     */
    private int cachedPosition = 0;
    private int streamPosition = 0;

    /**
     * Registered under OBSERVER_MVCACHE in the constructor and unregistered in destroy; the
     * destroyed checks drop callbacks that arrive late.
     */
    private MvCacheListener cacheListener = new MvCacheListener() {
        @Override
        public void onMVPlayerPrepareBegin() {
        }

        @Override
        public void onGetFileSize(final long fileSize) {
            // Clears the flag that onError sets when it asks the download manager to continue from
            // the current position.
            errorRetry = false;
        }

        @Override
        public void onGetMVPlayerDownloadFile(final Uri uri) {
            if (destroyed) {
                return;
            }
            usingCache = true;
            lastUrl = "";
            if (uri != null) {
                // A downloaded file is complete, so seeking is not limited and the panel is told
                // the buffer is full.
                cacheIncomplete = false;
                // Replaces any previous view; if no surface exists yet, the call below returns
                // early and the new view's onSurfaceTextureAvailable starts playback instead.
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
                Logger.debug("DuoMvPlayer", "startplay：" + uri.toString()
                        + " pos:" + seekPosition);

                playerView.onBufferProgress(100);
            } else {
                Logger.error("DuoMvPlayer", "get download mv antistealingurl error!");
            }
        }

        @Override
        public void onMessage(final String msg) {

        }

        @Override
        public void onMVGetAntiStealingUrlError(final int errorCode) {
            // Any pending URL is dropped, a retry is counted for the current item and the panel
            // shows the error state.
            lastUrl = "";
            cacheIncomplete = false;
            Logger.error("DuoMvPlayer", "get mv antistealingurl error:" + errorCode);
            updateRetryCount();
            playerView.onPlayStateChanged(PlayState.ERROR);
        }

        @Override
        public void onGetMVPlayerCacheFile(final Uri uri, final boolean cacheFinish) {
            Logger.error("DuoMvPlayer", "onGetMVPlayerCacheFile");
            if (destroyed) {
                return;
            }
            usingCache = true;
            lastUrl = "";
            if (uri != null) {
                // For a partial file, the saved position is reused; for example, pausing at 45000
                // ms sets both saved positions to 45000, so play resumes there whatever the
                // quality.
                cacheIncomplete = !cacheFinish;
                if (cacheIncomplete) {
                    if (isMp4Quality()) {
                        seekPosition = cachedPosition;
                    } else {
                        seekPosition = streamPosition;
                    }
                }
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
                Logger.debug("DuoMvPlayer", "startplay：" + uri.toString()
                        + " pos:" + seekPosition);
            } else {
                Logger.error("DuoMvPlayer", "get cache mv antistealingurl error!");
            }
        }

        @Override
        public void onDownloadProgress(int percent) {

        }

        @Override
        public void onGetMVPlayerUrl(Uri uri) {
            if (destroyed) {
                return;
            }
            // A stream URL plays directly, so buffer progress comes from the player rather than a
            // file.
            usingCache = false;
            if (uri != null) {
                cacheIncomplete = false;
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
            } else {
                Logger.error("DuoMvPlayer", "get mv antistealingurl error!");
            }
        }

        @Override
        public void onDownloadError(int percent) {

        }

        @Override
        public void onMVPlayerAutoStop(boolean success) {
            // The host is closed once the download side reports an automatic stop, whatever the
            // success flag.
            playerHost.onClose();
        }
    };
    /**
     * The first onFragmentResume call only clears this flag and does not reload.
     */
    private boolean firstResume = true;
    /**
     * Counts consecutive offline calls to loadMvUrl; reset to 0 whenever a cached file or a
     * network is available.
     */
    private int networkRetryCount = 0;
    private boolean wasPlaying = true;

    /**
     * Returns false for touch and trackball events so the video surface consumes neither and they
     * stay with the enclosing views.
     */
    private class MvTextureView extends TextureView {
        public MvTextureView(Context context) {
            super(context);
        }

        public MvTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MvTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Builds the panel link and the event registration at once; the finished view is not playing
     * anything until a URL is loaded.
     */
    public DuoMvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        destroyed = false;

        // The Context must implement PlayerHost or this cast throws ClassCastException;
        // registerPlugin returns the PlayerPanel that all state changes go to.
        playerHost = (PlayerHost) context;
        playerView = playerHost.registerPlugin(this, SourceType.Melnodex);

        ManagerProvider.getDownloadManager().autoClearOldCacheFiles();

        EventBus.getInstance().register(EventType.OBSERVER_MVCACHE, cacheListener);
        showMediaInfo(PlayerManager.getInstance().getCurBean());
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    private PlayerHost playerHost;

    /**
     * Releases the current player and nulls the field so the next getMediaPlayer call builds a
     * fresh one, then asks for a new URL; loading stays true until onPrepared.
     */
    private void resetPlayer() {
        qualityType = QUALITYTYPE_HIGH;
        loading = true;
        playPending = false;
        getMediaPlayer().release();
        mediaPlayer = null;
        requestMvUrl();
    }

    /**
     * Cache playback reports 100 for a finished file, or the file length over the item's fileSize
     * for a partial one; streams use the player's own buffer percentage.
     */
    private int getBufferPercent() {
        if (usingCache) {
            if (cacheIncomplete) {
                String path = mvUri != null ? mvUri.getPath() : null;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // For example, a 30 MB partial file of a 120 MB item gives 30/120*100 =
                        // 25.
                        return (int) (1.0f * file.length()
                                / PlayerManager.getInstance().getCurBean().fileSize
                                * 1.0f * 100);
                    }
                }
                return 0;
            } else {
                return 100;
            }
        } else {
            VideoPlayer vp = getMediaPlayer();
            if (vp != null) {
                return vp.getBufferPercentage();
            }
            return 0;
        }
    }

    /**
     * Each call discards the old view and its surface callback; a new surface arrives only through
     * onSurfaceTextureAvailable on this view.
     */
    private void setupTextureView() {
        hideView();
        mTextureView = new MvTextureView(mContext);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mTextureView.setLayoutParams(p);
        mTextureView.setBackgroundColor(0x00000000);

        addTextureView(mTextureView, p);
        mTextureView.setSurfaceTextureListener(mSurfaceListener);
    }

    /**
     * Order matters: surface and URI are set before the seek, and the seek before the start that
     * goes through the ad gate.
     */
    private void startPlayIfReady() {
        if (mvUri == null || mSurface == null) {
            return;
        }
        VideoPlayer player = getMediaPlayer();
        if (player == null) {
            return;
        }
        player.setSurface(mSurface);
        player.setUri(mvUri);
        if (seekPosition != 0) {
            player.seekTo(seekPosition);
        }

        startMediaPlayer(player);
        if (playerView != null) {
            playerView.onLayoutChanged();
        }
        // Restarts onTimer's wait count; it keeps counting until onStateChanged sees state 4 and
        // sets it to -2.
        requestTimeoutCount = 0;
    }

    /**
     * Sends a start-play log tagged with the current item's tableId; returns without logging when
     * there is no current item.
     */
    private void reportPlayStart() {
        MediaItem curMv = PlayerManager.getInstance().getPlayList()
                .getCurBean();
        if (curMv == null) {
            return;
        }

        LogSender.sendLog("play_net_video", "start_play", "&rid="
                + curMv.tableId);
    }

    /**
     * Resets the wait counter so onTimer starts timing the request; returns silently when there is
     * no current item.
     */
    private void requestMvUrl() {
        MediaItem item = PlayerManager.getInstance().getCurBean();
        if (item == null) {
            return;
        }
        Logger.debug("DuoMvPlayer", "requestMvUrl");
        requestTimeoutCount = 0;
        ManagerProvider.getDownloadManager().requestMvPlayUrl(item, qualityType);
    }


    /**
     * Zeroes every position and the started flag; stop calls this, so callers that need a position
     * must read it before stopping.
     */
    private void resetState() {
        seekPosition = 0;
        cachedPosition = streamPosition = 0;
        started = false;
        duration = 0;
        currentPosition = 0;
        usingCache = false;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * getMediaPlayer creates a player on demand, so this and getPlayProgress never see a null
     * field.
     */
    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getPlayProgress() {
        return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public View getVideoView() {
        return mTextureView;
    }

    /**
     * Synchronized lazy creation; the listeners and context are attached once per new instance, so
     * after the field is nulled the next call wires a fresh player.
     */
    synchronized VideoPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            Logger.debug("DuoMvPlayer", "create new media player");
            mediaPlayer = VideoPlayer.create();
            mediaPlayer.setPlayerListener(mediaListener);
            mediaPlayer.setSeekCompleteListener(seekListener);
            mediaPlayer.setContext(mContext);
        }
        return mediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        // Uses the same state value 4 that onStateChanged treats as playback having started.
        return getMediaPlayer().getState() == 4;
    }

    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(qualityType);
    }

    /**
     * Picks how to start: with a cached or downloaded copy, or with a network, it resets the
     * player and requests the URL; offline, it moves to the next item until the retry limit and
     * then offers a dialog.
     */
    public void loadMvUrl() {
        Logger.error("DuoMvPlayer", "loadMVUrl in, thread id:"
                + Thread.currentThread().getId());
        usingCache = false;
        qualityType = QUALITYTYPE_HIGH;
        if (mProgressTimer != null) {
            // The timer is restarted before any checks, so it keeps ticking even if the item turns
            // out to be unplayable below.
            mProgressTimer.start(timerInterval);
        }
        final MediaItem mv = PlayerManager.getInstance().getPlayList()
                .getCurBean();
        // An item without a URL only gets a toast; no request is made and requestTimeoutCount is
        // left unchanged.
        if (mv == null || StringUtils.isEmpty(mv.getUrl())) {
            ToastUtil.show("该视频无法播放");
            return;
        }
        Uri uri = ManagerProvider.getCacheManager()
                .getCacheUri(mv, qualityType);
        String cachedPath = ManagerProvider.getDownloadManager()
                .resolvePath(mv, qualityType);
        if (uri != null || !TextUtils.isEmpty(cachedPath)) {
            networkRetryCount = 0;
            resetPlayer();
        } else if (NetworkUtil.isConnected()) {
            networkRetryCount = 0;
            if (NetworkUtil.isMobile()) {
                ToastUtil.show("当前正在试用移动网络，请注意流量");
            }
            resetPlayer();
        } else if (++networkRetryCount > MAX_OFFLINE_RETRY
                && mContext != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage("当前网络不可用，建议您播放已下载资源。")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Choosing the negative button closes the whole player host.
                                    playerHost.onClose();
                                }
                            }).show();
        } else {
            Logger.debug("DuoMvPlayer",
                    "no network, try next one, times:"
                            + networkRetryCount);
            playNext();
        }
    }

    /**
     * Stops and clears local playback before the host moves the playlist on.
     */
    public void playNext() {
        stop();
        playerHost.next();
    }

    /**
     * After the flag is set, cacheListener, onStateChanged, onError and updateProgress all return
     * early.
     */
    public void destroy() {
        if (mProgressTimer != null) {
            mProgressTimer.stop();
        }
        EventBus.getInstance().unregister(EventType.OBSERVER_MVCACHE, cacheListener);
        destroyed = true;
        ManagerProvider.getDownloadManager().releaseProxy();
    }

    /**
     * The position is read before stop because stop calls resetState, which zeroes it; it is
     * written back afterwards so a later resume can seek there.
     */
    public void onFragmentPause() {
        Logger.debug("DuoMvPlayer", "fragment pasue");
        if (mProgressTimer != null) {
            mProgressTimer.stop();
        }
        int position = 0;
        VideoPlayer player = getMediaPlayer();
        // In state 2 the position is left at 0 instead of asking the player.
        if (player.getState() != 2) {
            position = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        stop();
        seekPosition = position;
        // Both saved positions get the same value, so onGetMVPlayerCacheFile resumes at the same
        // point for either quality.
        cachedPosition = streamPosition = position;
    }

    /**
     * Only the first call is skipped; later calls restart the timer and reload the URL, resuming
     * from the positions saved on pause.
     */
    public void onFragmentResume() {
        Logger.debug("DuoMvPlayer", "fragment resume");

        if (firstResume) {
            firstResume = false;
            return;
        }
        if (mProgressTimer != null) {
            mProgressTimer.start(timerInterval);
        }
        loadMvUrl();
    }

    private boolean errorPending = false;
    private long currentBeanId = 0;

    /**
     * Only updates while the player reports playing; the panel update runs inside an EventBus
     * callback and reads currentPosition when it runs.
     */
    void updateProgress() {
        if (destroyed) {
            return;
        }
        final VideoPlayer videoPlayer = getMediaPlayer();
        if (videoPlayer.isPlaying()) {

            // currentPosition is also read by onStateChanged and onError to choose BUFFERING over
            // PREPAREING and to pick the retry offset.
            currentPosition = videoPlayer.getCurrentPosition();
            if (playerView != null) {
                EventBus.getInstance().post(new EventBus.EventCallback() {
                    @Override
                    public void onEvent() {
                        playerView.onProgress(currentPosition);
                        playerView.onDurationChanged(videoPlayer.getDuration());
                    }
                });

            }

        }
    }

    boolean seekToastShown = false;

    /**
     * A target inside the buffered share is sought directly; a target beyond it seeks only if the
     * download manager is busy, whose work is cancelled first, and that branch alone returns true.
     */
    @Override
    public boolean seekTo(int progress) {
        final VideoPlayer player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufPercent = getBufferPercent();
            // For example, a duration of 200000 and a progress of 50000 give 25; with a duration
            // of 0, a positive progress gives Infinity, which casts to Integer.MAX_VALUE and
            // returns false below.
            int percent = (int) (1.0f * progress / duration * 100);
            Logger.debug("DuoMvPlayer", "changeProgress, bufPercent:" + bufPercent
                    + ", playPercent:" + percent);
            if (percent >= 100) {
                return false;
            }
            if (percent <= bufPercent) {
                // A negative progress is clamped to 0 before seeking.
                int target = progress < 0 ? 0 : progress;
                Logger.error("SeekTo", "track seeTo::" + progress);
                player.seekTo(target);
                player.start();
            } else {
                int maxProgress = duration;
                if (progress > maxProgress) {
                    progress = maxProgress;
                }

                if (ManagerProvider.getDownloadManager()
                        .isBusy()) {
                    ManagerProvider.getDownloadManager().cancelAll();
                    currentPosition = progress;
                    player.seekTo(progress);
                    player.start();
                    Logger.debug("SeekTo", "at buffer outter:" + percent + ">"
                            + bufPercent + ",but <" + maxProgress);
                    playerView.onPlayStateChanged(PlayState.BUFFERING);

                    return true;
                }
                // The flag is never reset here, so this toast appears at most once for this view.
                if (!seekToastShown) {
                    seekToastShown = true;
                    ToastUtil.show("无法调整进度，请下载完成后重试");
                }
            }
        }
        return false;
    }

    /**
     * After this both mvUri and mSurface are null, so startPlayIfReady stays idle until a new URI
     * and a new surface arrive.
     */
    @Override
    public void stop() {
        Logger.debug("DuoMvPlayer", "Stop play mv");
        VideoPlayer player = getMediaPlayer();
        player.stop();
        player.setSurface(null);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mvUri = null;
        hideView();
        resetState();
    }

    @Override
    public void playCurrentItem() {
        // Reloads the host's current item from the start through the private playNext.
        playNext(PlayerManager.getInstance().getCurBean());
    }

    /**
     * Every tick refreshes progress; the timeout logic runs only when no splash ad is showing and
     * the player is not playing.
     */
    @Override
    public void onTimer() {

        updateProgress();

        if (playerView.isSplashAdShowing()) {
            return;
        }
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }
        if (destroyed) {
            Logger.debug("DuoMvPlayer", "onTimer, Frg has destroyed, return");
            mProgressTimer.stop();
            return;
        }

        // a negative count means no url request is pending
        if (requestTimeoutCount >= 0) {
            // Example with a 1000 ms interval: tick 13 re-requests the URL once, since
            // setRetryPending makes shouldRetry true afterwards, and tick 33 reports the error;
            // the re-request goes straight to the download manager, so the counter is not reset.
            requestTimeoutCount++;
            MediaItem bean = PlayerManager.getInstance().getCurBean();
            if (requestTimeoutCount > URL_WAIT_LIMIT / timerInterval && (bean != null)
                    && !shouldRetry(bean.tableId)) {
                ManagerProvider.getDownloadManager().requestMvPlayUrl(bean, qualityType);
                setRetryPending(bean.tableId);
            } else if (requestTimeoutCount > TIMEOUT_LIMIT / timerInterval) {
                // -1 stops further counting until the next request or start sets it to 0 again.
                requestTimeoutCount = -1;

                Logger.error("DuoMvPlayer", "playNextMv");
                updateRetryCount();
                if (null != playerView) {
                    playerView.onPlayStateChanged(PlayState.ERROR);
                }
                errorPending = false;
            }
        }
    }

    /**
     * Deletes the cached copy for the current quality first, so loadMvUrl cannot pick the same
     * file again.
     */
    @Override
    public void retryPlay() {
        Logger.debug("DuoMvPlayer", "retryPlay");
        ManagerProvider.getDownloadManager().deleteBadCacheFile(
                PlayerManager.getInstance().getCurBean(),
                qualityType);
        loadMvUrl();
    }

    boolean playPending = false;

    /**
     * Playback does not start directly; it starts in the callback that the panel's doAfterAd runs.
     */
    private void startMediaPlayer(final VideoPlayer player) {
        playerView.doAfterAd(new Callback<Object>() {
            @Override
            public Object onResult(Object param1, Object param2) {
                player.start();
                return null;
            }
        });
    }

    /**
     * Removes the texture view along with its surface callback and hides this layout until
     * addTextureView shows it again.
     */
    public void hideView() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    boolean stopped = false;

    /**
     * Records that the one re-request for this item has been sent, so onTimer does not send
     * another.
     */
    private void setRetryPending(long id) {
        if (currentBeanId != id) {
            currentBeanId = id;
        }
        errorPending = true;
    }

    public void addTextureView(MvTextureView view,
            RelativeLayout.LayoutParams params) {
        setClipChildren(true);
        // Adds the mTextureView field rather than the view parameter; setupTextureView passes that
        // same object.
        addView(mTextureView, params);
        setVisibility(View.VISIBLE);
    }

    boolean errorRetry = false;

    /**
     * State 4 pauses; any other state calls start.
     */
    @Override
    public void togglePlay() {
        VideoPlayer player = getMediaPlayer();
        if (player.getState() == 4) {
            player.pause();
            return;
        } else {
            player.start();
        }
    }

    protected boolean pendingSwitch = false;
    protected boolean switchedOnce = false;
    protected long lastBeanId = 0;
    protected int errorRetryCount = 0;
    protected boolean paused = false;

    /**
     * Returns whether the re-request was already sent for this id; a new id clears the flag, so
     * each item gets one re-request.
     */
    private boolean shouldRetry(long id) {
        if (currentBeanId != id) {
            currentBeanId = id;
            errorPending = false;
        }
        return errorPending;
    }

    /**
     * The first failure on a new item sets the count to 0 and each later one adds 1; five errors
     * in a row on one item give 0, 1, 2, 3, 4, so the fifth exceeds 3 in onError.
     */
    protected void updateRetryCount() {
        MediaItem bean = PlayerManager.getInstance().getCurBean();
        if (bean != null) {
            if (lastBeanId != bean.tableId) {
                lastBeanId = bean.tableId;
                errorRetryCount = 0;
            } else {
                errorRetryCount++;
            }
        }
    }

    /**
     * Shows the new item's title and duration, zeroes the positions and releases the player before
     * loadMvUrl; on a mobile network this also sets pendingSwitch, only the first time.
     */
    private void playNext(MediaItem bean) {

        if (bean == null) {
            return;
        }
        showMediaInfo(bean);
        seekPosition = 0;
        currentPosition = 0;
        if (NetworkUtil.isMobile() && !switchedOnce) {
            switchedOnce = true;
            pendingSwitch = true;
        }
        getMediaPlayer().release();
        Logger.debug("DuoMvPlayer", "playNext");
        loadMvUrl();
    }

    /**
     * Does nothing if either the item or the panel is null.
     */
    public void showMediaInfo(MediaItem mv) {
        if (null != mv && null != playerView) {
            playerView.setTitle(mv.title);
            playerView.onDurationChanged(mv.duration);
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {

            // A finished seek ends the panel's buffering indicator that seekTo may have shown.
            playerView.onBufferEnd();
        }
    };

    /**
     * Translates player state into panel PlayState values and decides how errors are retried;
     * every callback that acts checks destroyed first or reads only the panel.
     */
    private PlayerEvent.PlayerListener mediaListener = new PlayerEvent.PlayerListener() {

        @Override
        public void onStateChanged(PlayerEvent playerEvent) {
            if (destroyed) {
                Logger.debug("DuoMvPlayer", "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            updateProgress();
            PlayerEvent player = getMediaPlayer();
            // Reaching state 4 clears the retry count and stops onTimer's timeout with a negative
            // counter.
            if (player.getState() == 4) {
                started = true;
                requestTimeoutCount = -2;
                errorRetryCount = 0;
                playerView.onPlayStateChanged(PlayState.PLAYING);
            } else if (player.getState() == 1) {
                if (currentPosition > 0) {
                    playerView.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    playerView.onPlayStateChanged(PlayState.PREPAREING);
                }
            }
            // Checked apart from the state values above, so completion is reported even after a
            // state update.
            if (player.isCompleted()) {
                Logger.error("DuoMvPlayer", "mv complete");
                playerView.onPlayStateChanged( PlayState.COMPLETED);
                started = false;
            }
        }

        @Override
        public void onCompletion(PlayerEvent playerEvent) {

        }

        @Override
        public void onVideoSizeChanged(PlayerEvent playerEvent, int i, int i2) {

        }

        @Override
        public void onInfo(PlayerEvent playerEvent, int i, int i2) {

        }

        @Override
        public void onBufferingUpdate(PlayerEvent playerEvent, int percent) {
            playerView.onBufferProgress(percent);
        }

        // Starts only if the target state is 4, and still through the ad gate; the duration is
        // stored whatever the target state.
        @Override
        public void onPrepared(PlayerEvent playerEvent) {
            Logger.debug("DuoMvPlayer", "onPrepared");
            final VideoPlayer player = getMediaPlayer();
            if (player.getTargetState() == 4) {
                startMediaPlayer(player);
            }

            duration = player.getDuration();
            loading = false;
        }

        @Override
        public boolean onError(PlayerEvent playerEvent, final int what, final int extra) {
            if (destroyed) {
                Logger.debug("DuoMvPlayer", "onError, " + what + "--->" + extra);
                Logger.debug("DuoMvPlayer", "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.debug("DuoMvPlayer", "onError, " + what + "--->" + extra);

            // With these codes the cached file for the current quality is deleted before the retry
            // decision below.
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260)
                    && extra == -1007) {
                ManagerProvider.getDownloadManager().deleteBadCacheFile(
                        PlayerManager.getInstance().getCurBean(),
                        qualityType);
            }
            updateRetryCount();
            // After more than three counted errors on the same item the panel gets the raw error
            // instead of another retry.
            if (errorRetryCount > 3) {
                playerView.onError(what, extra);
            } else {

                if (currentPosition > 0) {
                    playerView.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    playerView.onPlayStateChanged(PlayState.PREPAREING);
                }

                if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                        || what == 260
                        || what == 261)
                        && extra == -1004) {
                    // Keeps the last known position so the continued request resumes there instead
                    // of from 0.
                    seekPosition = currentPosition;
                    Logger.debug("DuoMvPlayer", "onError  position:"
                            + seekPosition + "--->");

                    EventBus.getInstance().post(new EventBus.EventCallback() {
                        @Override
                        public void onEvent() {
                            errorRetry = true;
                            if (!ManagerProvider.getDownloadManager()
                                    .continueRequestMvPlayUrl(
                                            PlayerManager
                                                    .getInstance()
                                                    .getCurBean(),
                                            qualityType,
                                            currentPosition)) {
                                // If the download manager cannot continue from currentPosition,
                                // the error goes straight to the panel.
                                playerView.onError(what, extra);
                            }
                        }
                    });

                    Logger.debug("MVCache",
                            seekPosition
                                    + "###2###--------------OnErrorListener----"
                                    + what + "-" + extra + "-----######"
                                    + playerEvent.getState());
                } else {
                    // Any other error is logged, the cached file is dropped and the URL is loaded
                    // again from the start of the flow.
                    LogSender.sendLog("player_error", what + "--->"
                            + extra, "&rid=" + currentBeanId);
                    ManagerProvider.getDownloadManager().deleteBadCacheFile(
                            PlayerManager.getInstance().getCurBean(),
                            qualityType);
                    loadMvUrl();
                }
            }
            // Every path that is not destroyed returns true, including the one that passes the
            // error to the panel.
            return true;
        }
    };
}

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

import c.d.a.f.Logger;
import c.d.a.g.NetworkUtil;
import c.d.a.g.PlayTimer;
import c.d.a.g.ToastUtil;
import c.d.c.b.Callback;
import c.d.c.d.StringUtils;

import com.melnodex.video.core.ManagerProvider;
import com.melnodex.video.g.EventBus;
import com.melnodex.video.g.EventType;
import com.melnodex.video.k.MvCacheListener;
import com.melnodex.video.log.LogSender;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.SourceType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerHost;
import com.melnodex.video.player.PlayerPanel;
import com.melnodex.video.l.e.PlayState;
import com.melnodex.video.player2.PlayerManager;

import java.io.File;

@SuppressLint("NewApi")
public class DuoMvPlayer extends RelativeLayout implements PlayTimer.TimerListener, PlayerControl {
    public final static String Tag = "DuoMvPlayer";

    VideoPlayer mediaPlayer;

    public final static String QUALITYTYPE_HIGH = "MP4";
    private static final int P = 1000 * 12;
    private static final int Q = 1000 * 32;
    protected static final int R = 5;
    private boolean started = false;

    private Uri mvUri = null;
    public String qualityType = null;// 视频的清晰度

    private MvTextureView mTextureView = null;

    private Surface mSurface = null;

    PlayTimer mProgressTimer = new PlayTimer(this);

    int seekPosition = 0;
    int duration = 0;
    int mBufferedPosition = 0;
    boolean loading = false;

    int requestTimeoutCount = -1;
    int timerInterval = 1000;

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
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                int height) {
            Logger.b("DuoMvPlayer", "onSurfaceTextureAvailable");
            mSurface = new Surface(surface);
            startPlayIfReady();
        }

    };

    boolean cacheComplete = false;
    boolean pendingResume = false;
    String lastUrl = "";
    private int cachedPosition = 0;
    private int streamPosition = 0;

    private MvCacheListener cacheListener = new MvCacheListener() {
        @Override
        public void a() {
        }

        @Override
        public void a(final long songId) {
            errorRetry = false;
        }

        @Override
        public void a(final Uri uri) {
            if (destroyed) {
                return;
            }
            usingCache = true;
            lastUrl = "";
            if (uri != null) {
                cacheComplete = false;
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
                Logger.a("DuoMvPlayer", "startplay：" + uri.toString()
                        + " pos:" + seekPosition);

                playerView.a(100);
            } else {
                Logger.b("DuoMvPlayer", "get download mv antistealingurl error!");
            }
        }

        @Override
        public void a(final String downloadId) {

        }

        @Override
        public void a(final int errorCode) {
            lastUrl = "";
            cacheComplete = false;
            Logger.b("DuoMvPlayer", "get mv antistealingurl error:" + errorCode);
            recordErrorPosition();
            playerView.a(PlayState.ERROR);
        }

        @Override
        public void a(final Uri uri, final boolean usingCache) {
            Logger.b("DuoMvPlayer", "onGetMVPlayerCacheFile");
            if (destroyed) {
                return;
            }
            DuoMvPlayer.this.usingCache = true;
            lastUrl = "";
            if (uri != null) {
                cacheComplete = !usingCache;
                if (cacheComplete) {
                    if (isMp4Quality()) {
                        seekPosition = cachedPosition;
                    } else {
                        seekPosition = streamPosition;
                    }
                }
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
                Logger.a("DuoMvPlayer", "startplay：" + uri.toString()
                        + " pos:" + seekPosition);
            } else {
                Logger.b("DuoMvPlayer", "get cache mv antistealingurl error!");
            }
        }

        @Override
        public void b(int percent) {

        }

        @Override
        public void b(Uri uri) {
            if (destroyed) {
                return;
            }
            usingCache = false;
            if (uri != null) {
                cacheComplete = false;
                setupTextureView();
                mvUri = uri;
                startPlayIfReady();
            } else {
                Logger.b("DuoMvPlayer", "get mv antistealingurl error!");
            }
        }

        @Override
        public void c(int percent) {

        }

        @Override
        public void c(boolean success) {
            playerHost.c();
        }
    };
    private boolean firstResume = true;
    private int networkRetryCount = 0;
    private boolean wasPlaying = true;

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

    public DuoMvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        destroyed = false;

        playerHost = (PlayerHost) context;
        playerView = playerHost.a(this, SourceType.Melnodex);

        ManagerProvider.getDownloadManager().autoClearOldCacheFiles();

        EventBus.b().a(EventType.OBSERVER_MVCACHE, cacheListener);
        a(PlayerManager.getInstance().getCurBean());
    }

    @Override
    public boolean f() {
        return true;
    }

    private PlayerHost playerHost;

    private void resetPlayer() {
        qualityType = QUALITYTYPE_HIGH;
        loading = true;
        playPending = false;
        getMediaPlayer().l();
        mediaPlayer = null;
        requestMvUrl();
    }

    private int getBufferPercent() {
        if (usingCache) {
            if (cacheComplete) {
                String path = mvUri != null ? mvUri.getPath() : null;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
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

    private void startPlayIfReady() {
        if (mvUri == null || mSurface == null) {
            return;
        }
        VideoPlayer player = getMediaPlayer();
        if (player == null) {
            return;
        }
        player.a(mSurface);
        player.a(mvUri);
        if (seekPosition != 0) {
            player.seekTo(seekPosition);
        }

        startMediaPlayer(player);
        if (playerView != null) {
            playerView.e();
        }
        requestTimeoutCount = 0;
    }

    private void reportPlayStart() {
        MediaItem curMv = PlayerManager.getInstance().getPlayList()
                .getCurBean();
        if (curMv == null) {
            return;
        }

        LogSender.a("play_net_video", "start_play", "&rid="
                + curMv.tableId);
    }

    private void requestMvUrl() {
        MediaItem item = PlayerManager.getInstance().getCurBean();
        if (item == null) {
            return;
        }
        Logger.a("DuoMvPlayer", "requestMvUrl");
        requestTimeoutCount = 0;
        ManagerProvider.getDownloadManager().requestMvPlayUrl(item, qualityType);
    }


    private void resetState() {
        seekPosition = 0;
        cachedPosition = streamPosition = 0;
        started = false;
        duration = 0;
        mBufferedPosition = 0;
        usingCache = false;
    }

    @Override
    public boolean a() {
        return true;
    }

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

    synchronized VideoPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            Logger.a("DuoMvPlayer", "create new media player");
            mediaPlayer = VideoPlayer.o();
            mediaPlayer.a(mediaListener);
            mediaPlayer.a(seekListener);
            mediaPlayer.b(mContext);
        }
        return mediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        return getMediaPlayer().a() == 4;
    }

    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(qualityType);
    }

    public void loadMvUrl() {
        Logger.b("DuoMvPlayer", "loadMVUrl in, thread id:"
                + Thread.currentThread().getId());
        usingCache = false;
        qualityType = QUALITYTYPE_HIGH;
        if (mProgressTimer != null) {
            mProgressTimer.b(timerInterval);
        }
        final MediaItem mv = PlayerManager.getInstance().getPlayList()
                .getCurBean();
        if (mv == null || StringUtils.a(mv.getUrl())) {
            ToastUtil.a("该视频无法播放");
            return;
        }
        Uri uri = ManagerProvider.getCacheManager()
                .c(mv, qualityType);
        String cachedPath = ManagerProvider.getDownloadManager()
                .resolvePath(mv, qualityType);
        if (uri != null || !TextUtils.isEmpty(cachedPath)) {
            networkRetryCount = 0;
            resetPlayer();
        } else if (NetworkUtil.c()) {
            networkRetryCount = 0;
            if (NetworkUtil.b()) {
                ToastUtil.a("当前正在试用移动网络，请注意流量");
            }
            resetPlayer();
        } else if (++networkRetryCount > 5
                && mContext != null) {
            new AlertDialog.Builder(mContext)
                    .setMessage("当前网络不可用，建议您播放已下载资源。")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    playerHost.c();
                                }
                            }).show();
        } else {
            Logger.a("DuoMvPlayer",
                    "no network, try next one, times:"
                            + networkRetryCount);
            playNext();
        }
    }

    public void playNext() {
        stop();
        playerHost.next();
    }

    public void destroy() {
        if (mProgressTimer != null) {
            mProgressTimer.a();
        }
        EventBus.b().b(EventType.OBSERVER_MVCACHE, cacheListener);
        destroyed = true;
        ManagerProvider.getDownloadManager().releaseProxy();
    }

    public void onFragmentPause() {
        Logger.a("DuoMvPlayer", "fragment pasue");
        if (mProgressTimer != null) {
            mProgressTimer.a();
        }
        int position = 0;
        VideoPlayer player = getMediaPlayer();
        if (player.a() != 2) {
            position = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        stop();
        seekPosition = position;
        cachedPosition = streamPosition = position;
    }

    public void onFragmentResume() {
        Logger.a("DuoMvPlayer", "fragment resume");

        if (firstResume) {
            firstResume = false;
            return;
        }
        if (mProgressTimer != null) {
            mProgressTimer.b(timerInterval);
        }
        loadMvUrl();
    }

    private boolean errorPending = false;
    private long currentBeanId = 0;

    void updateProgress() {
        if (destroyed) {
            return;
        }
        final VideoPlayer videoPlayer = getMediaPlayer();
        if (videoPlayer.isPlaying()) {

            mBufferedPosition = videoPlayer.getCurrentPosition();
            if (playerView != null) {
                EventBus.b().a(new EventBus.EventCallback() {
                    @Override
                    public void a() {
                        playerView.b(mBufferedPosition);
                        playerView.d(videoPlayer.getDuration());
                    }
                });

            }

        }
    }

    boolean seekToastShown = false;

    @Override
    public boolean seekTo(int progress) {
        final VideoPlayer player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufPercent = getBufferPercent();
            int percent = (int) (1.0f * progress / duration * 100);
            Logger.a("DuoMvPlayer", "changeProgress, bufPercent:" + bufPercent
                    + ", playPercent:" + percent);
            if (percent >= 100) {
                return false;
            }
            if (percent <= bufPercent) {
                int target = progress < 0 ? 0 : progress;
                Logger.b("SeekTo", "track seeTo::" + progress);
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
                    mBufferedPosition = progress;
                    player.seekTo(progress);
                    player.start();
                    Logger.a("SeekTo", "at buffer outter:" + percent + ">"
                            + bufPercent + ",but <" + maxProgress);
                    playerView.a(PlayState.BUFFERING);

                    return true;
                }
                if (!seekToastShown) {
                    seekToastShown = true;
                    ToastUtil.a("无法调整进度，请下载完成后重试");
                }
            }
        }
        return false;
    }

    @Override
    public void stop() {
        Logger.a("DuoMvPlayer", "Stop play mv");
        VideoPlayer player = getMediaPlayer();
        player.j();
        player.a((Surface) null);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mvUri = null;
        hideView();
        resetState();
    }

    @Override
    public void c() {
        b(PlayerManager.getInstance().getCurBean());
    }

    @Override
    public void d() {

        updateProgress();

        if (playerView.d()) {
            return;
        }
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }
        if (destroyed) {
            Logger.a("DuoMvPlayer", "onTimer, Frg has destroyed, return");
            mProgressTimer.a();
            return;
        }

        // a negative count means no url request is pending
        if (requestTimeoutCount >= 0) {
            requestTimeoutCount++;
            MediaItem bean = PlayerManager.getInstance().getCurBean();
            if (requestTimeoutCount > P / timerInterval && (bean != null)
                    && !isSameBean(bean.tableId)) {
                ManagerProvider.getDownloadManager().requestMvPlayUrl(bean, qualityType);
                setCurrentBeanId(bean.tableId);
            } else if (requestTimeoutCount > Q / timerInterval) {
                requestTimeoutCount = -1;

                Logger.b("DuoMvPlayer", "playNextMv");
                recordErrorPosition();
                if (null != playerView) {
                    playerView.a(PlayState.ERROR);
                }
                errorPending = false;
            }
        }
    }

    @Override
    public void e() {
        Logger.a("DuoMvPlayer", "retryPlay");
        ManagerProvider.getDownloadManager().deleteBadCacheFile(
                PlayerManager.getInstance().getCurBean(),
                qualityType);
        loadMvUrl();
    }

    boolean playPending = false;

    private void startMediaPlayer(final VideoPlayer player) {
        playerView.a(new Callback<Object>() {
            @Override
            public Object a(Object param1, Object param2) {
                player.start();
                return null;
            }
        });
    }

    public void hideView() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    boolean stopped = false;

    private void setCurrentBeanId(long id) {
        if (currentBeanId != id) {
            currentBeanId = id;
        }
        errorPending = true;
    }

    public void addTextureView(MvTextureView view,
            RelativeLayout.LayoutParams params) {
        setClipChildren(true);
        addView(mTextureView, params);
        setVisibility(View.VISIBLE);
    }

    boolean errorRetry = false;

    @Override
    public void b() {
        VideoPlayer player = getMediaPlayer();
        if (player.a() == 4) {
            player.pause();
            return;
        } else {
            player.k();
        }
    }

    protected boolean pendingSwitch = false;
    protected boolean switchedOnce = false;
    protected long lastBeanId = 0;
    protected int errorRetryCount = 0;
    protected boolean paused = false;

    private boolean isSameBean(long id) {
        if (currentBeanId != id) {
            currentBeanId = id;
            errorPending = false;
        }
        return errorPending;
    }

    protected void recordErrorPosition() {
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

    private void b(MediaItem bean) {

        if (bean == null) {
            return;
        }
        a(bean);
        seekPosition = 0;
        mBufferedPosition = 0;
        if (NetworkUtil.b() && !switchedOnce) {
            switchedOnce = true;
            pendingSwitch = true;
        }
        getMediaPlayer().l();
        Logger.a("DuoMvPlayer", "playNext");
        loadMvUrl();
    }

    public void a(MediaItem mv) {
        if (null != mv && null != playerView) {
            playerView.a(mv.title);
            playerView.d(mv.duration);
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {

            playerView.b();
        }
    };

    private PlayerEvent.PlayerListener mediaListener = new PlayerEvent.PlayerListener() {

        @Override
        public void c(PlayerEvent playerEvent) {
            if (destroyed) {
                Logger.a("DuoMvPlayer", "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            updateProgress();
            PlayerEvent player = getMediaPlayer();
            if (player.a() == 4) {
                started = true;
                requestTimeoutCount = -2;
                errorRetryCount = 0;
                playerView.a(PlayState.PLAYING);
            } else if (player.a() == 1) {
                if (mBufferedPosition > 0) {
                    playerView.a(PlayState.BUFFERING);
                } else {
                    playerView.a(PlayState.PREPAREING);
                }
            }
            if (player.d()) {
                Logger.b("DuoMvPlayer", "mv complete");
                playerView.a( PlayState.COMPLETED);
                started = false;
            }
        }

        @Override
        public void a(PlayerEvent playerEvent) {

        }

        @Override
        public void b(PlayerEvent playerEvent, int i, int i2) {

        }

        @Override
        public void a(PlayerEvent playerEvent, int i, int i2) {

        }

        @Override
        public void a(PlayerEvent playerEvent, int percent) {
            playerView.a(percent);
        }

        @Override
        public void b(PlayerEvent playerEvent) {
            Logger.a("DuoMvPlayer", "onPrepared");
            final VideoPlayer player = getMediaPlayer();
            if (player.m() == 4) {
                startMediaPlayer(player);
            }

            duration = player.getDuration();
            loading = false;
        }

        @Override
        public boolean c(PlayerEvent playerEvent, final int what, final int extra) {
            if (destroyed) {
                Logger.a("DuoMvPlayer", "onError, " + what + "--->" + extra);
                Logger.a("DuoMvPlayer", "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.a("DuoMvPlayer", "onError, " + what + "--->" + extra);

            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260)
                    && extra == -1007) {
                ManagerProvider.getDownloadManager().deleteBadCacheFile(
                        PlayerManager.getInstance().getCurBean(),
                        qualityType);
            }
            recordErrorPosition();
            if (errorRetryCount > 3) {
                playerView.a(what, extra);
            } else {

                if (mBufferedPosition > 0) {
                    playerView.a(PlayState.BUFFERING);
                } else {
                    playerView.a(PlayState.PREPAREING);
                }

                if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                        || what == 260
                        || what == 261)
                        && extra == -1004) {
                    seekPosition = mBufferedPosition;
                    Logger.a("DuoMvPlayer", "onError  position:"
                            + seekPosition + "--->");

                    EventBus.b().a(new EventBus.EventCallback() {
                        @Override
                        public void a() {
                            errorRetry = true;
                            if (!ManagerProvider.getDownloadManager()
                                    .continueRequestMvPlayUrl(
                                            PlayerManager
                                                    .getInstance()
                                                    .getCurBean(),
                                            qualityType,
                                            mBufferedPosition)) {
                                playerView.a(what, extra);
                            }
                        }
                    });

                    Logger.a("MVCache",
                            seekPosition
                                    + "###2###--------------OnErrorListener----"
                                    + what + "-" + extra + "-----######"
                                    + playerEvent.a());
                } else {
                    LogSender.a("player_error", what + "--->"
                            + extra, "&rid=" + currentBeanId);
                    ManagerProvider.getDownloadManager().deleteBadCacheFile(
                            PlayerManager.getInstance().getCurBean(),
                            qualityType);
                    loadMvUrl();
                }
            }
            return true;
        }
    };
}

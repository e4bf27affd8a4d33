/*
 * Runs the on-screen video player overlay: it inflates the plugin layout, binds the controls, and
 * turns playback callbacks into layout changes. State changes arrive through onPlayStateChanged
 * and onError and are mapped to numeric layout states in setPlayerState: 1 shows the loading
 * splash, 2 is playing, 4 is completed, 5 shows buffering text, and 6 shows the end page with a
 * ten-second auto-next countdown. A tap toggles a panel: togglePanel shrinks the video view into a
 * box, using margins that calculateVideoLayout computes once, and reveals the title bar, controls
 * and playlist. Horizontal drags build up a seek offset that is applied when the finger lifts. The
 * seek bar, two TickTimers, the banner ad and the panel share the state fields, and the PlayerHost
 * receives close, next, load-more and category requests.
 */
package com.melnodex.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.VerticalSeekBar;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.settings.AdSdkInitializer;
import com.melnodex.video.ui.adapter.BaseListAdapter;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.observer.EventType;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.listener.PlayObserver;
import com.melnodex.video.player2.PlayerManager;
import com.melnodex.video.player.model.PlayState;
import com.melnodex.video.ui.view.AdContainerView;
import com.melnodex.video.ui.view.VideoSplashAdView;
import com.melnodex.video.utils.ClickFilter;
import com.melnodex.video.utils.DensityUtil;
import com.melnodex.video.utils.ImageLoaderHelper;
import com.melnodex.video.utils.TextFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

import common.base.core.callback.Callback;
import common.base.core.callback.ItemFilter;
import lib.common.core.text.StringUtils;
import lib.shared.base.util.TickTimer;
import common.lib.base.file.FileUtils;
import app.zip.PathUtils;
import common.lib.base.log.Logger;
import common.lib.base.util.AppInstallChecker;
import lib.shared.common.util.ListUtils;
import common.lib.base.util.MarketUtils;
import common.lib.base.util.ToastUtil;
import lib.shared.ui.util.ListViewUtils;
import lib.shared.ui.util.ViewFinder;
import shoujiduoduo.duovideolib.R;

/**
 * 主要播放界面
 */
public class MainPlayController implements PlayerPanel, View.OnClickListener {
    private final static int VIEW_INVISIBLE = View.INVISIBLE;
    /**
     * The bare literals 1, 2, 4 and 6 that other calls pass to setPlayerState come from the same
     * numbering.
     */
    private static final int STATE_BUFFERING = 5;
    private static final int STATE_EXTRA = 7;
    /**
     * Values of panelState. While PANEL_ANIMATING is set, togglePanel refuses to start a second
     * animation; the animator's end listener later stores the final value.
     */
    private static final int PANEL_COLLAPSED = 0;
    private static final int PANEL_EXPANDED = 1;
    private static final int PANEL_ANIMATING = 2;
    private static final int VIEW_INVISIBLE_ALT = View.INVISIBLE;
    /**
     * Copied into nextCountdownSeconds each time the layout enters state 6 with auto-next enabled.
     */
    private final static int NEXT_COUNTDOWN_SECONDS = 10;
    /**
     * Values of gestureMode. The first scroll of a drag fixes horizontal or vertical, and the mode
     * stays until the next onDown resets it to undecided.
     */
    private static final int GESTURE_UNDECIDED = 1;
    private static final int GESTURE_HORIZONTAL = 2;
    private static final int GESTURE_VERTICAL = 3;
    /**
     * Holds the most recently constructed controller. onDestroy clears it only when it still
     * points to the instance being destroyed, so destroying an older controller leaves a newer one
     * registered.
     */
    private static MainPlayController instance;
    private static final String AD_DURATION_SHORT_KEY = "ad_duration_short_v2";
    private static final String AD_DURATION_LONG_KEY = "ad_duration_long_v2";
    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE_ALT = 1;
    private static final int MODE_TWO_ALT = 2;
    private static final int MODE_THREE_ALT = 3;
    private Activity activity;
    /**
     * Host for close, next, playlist, load-more and category requests. onDestroy sets it to null,
     * and most uses check it first.
     */
    private PlayerHost callback;
    private boolean locked;
    private VerticalSeekBar verticalSeekBar;
    private PullAndLoadListView playlistView;
    private ImageView placeholderImage;
    private TextView extraText;
    private ProgressBar loadingBar;
    private PlaylistAdapter playlistAdapter;
    private GestureDetector gestureDetector;
    private float touchStartX;
    private float touchStartY;
    /**
     * Supplied through setPlayer. Many methods do nothing while it is null.
     */
    private PlayerControl  player;
    /**
     * The previous state passed to onPlayStateChanged. It is stored after the switch, so the
     * BUFFERING case can still see what came before.
     */
    private PlayState playState;
    private View titleLayout;
    private AdContainerView adContainer;
    private View controlLayout;
    private DuoImageView playButton;
    private DuoImageView nextButton;
    private DuoImageView playModeButton;
    private TextView timeText;
    private SeekBar progressSeekBar;
    private ImageView lockButton;
    /**
     * Registered on the event bus in the constructor and unregistered in onDestroy. Only start
     * notifications are forwarded.
     */
    private PlayObserver playObserver = new PlayObserver() {

        public void onPlayChange(boolean isStartPlay) {
            if (isStartPlay) {
                onPlayStarted();
            }
        }
    };
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the gesture detector first, so scroll and tap detection see the
            // whole stream.
            gestureDetector.onTouchEvent(event);
            // Masking removes the pointer-index bits, so only the action code is compared.
            int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
            if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
                // When the finger lifts or the gesture is cancelled, the offset built up by a
                // horizontal drag is applied as one seek.
                applySwipeSeek();
            }
            // Consuming every event keeps the move events coming to this container for the rest of
            // the gesture.
            return true;
        }
    };
    private int starIndex = 0;
    /**
     * starItems and starImages are parallel lists filled together in setStars. Entry i of one
     * belongs to entry i of the other.
     */
    private PagedList<MediaItem> starItems = new PagedList<>();
    private PagedList<ImageView> starImages = new PagedList<>();
    /**
     * Lets the panel expand by itself only the first time state 2 is entered with a player that
     * can pause.
     */
    private boolean firstShow = true;
    private int seekTargetPosition = 0;
    /**
     * True while the user drags the progress bar. onProgress ignores player updates meanwhile, so
     * the thumb is not pulled back under the finger.
     */
    private boolean seeking = false;
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The duration is fetched lazily and may still be 0 before the player knows it;
            // nothing is computed until it is positive.
            float totalDuration = getDurationMs();
            if (totalDuration > 0) {
                if (fromUser) {
                    if (seeking) {
                        // Converts bar progress to milliseconds. For example, progress 500 on a
                        // max of 1000 with a 120000 ms video gives 60000.
                        seekTargetPosition = (int) (progress * totalDuration / seekBar.getMax());
                    } else if (seekTargetPosition > 0) {
                        seekTargetPosition = progress;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            cancelAutoHide();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Drops a second release under this key that comes within 500 ms. seeking is reset
            // below either way.
            if (ClickFilter.allowClickWithInterval("MainPlayUIController-onStopTrackingTouch", 500L)) {
                float totalDuration = getDurationMs();
                // For example, progress 250 of 1000 on a 200000 ms video seeks to 50000 ms. The
                // time label is updated at once, before the player reports back.
                int seekPosition = (int) (seekBar.getProgress() * totalDuration / seekBar.getMax());
                timeText.setText(String.format("%s/%s", TextFormatUtils.formatMillisAsClock(seekPosition), TextFormatUtils.formatMillisAsClock((int) totalDuration)));
                if (player != null) {
                    // While the value returned by seekTo is true, onProgress ignores updates.
                    // State 2, PLAYING/ADSHOW or onBufferEnd clears it.
                    seekPending = player.seekTo(seekPosition);
                }
            }
            seeking = false;
        }
    };
    /**
     * SeekBar.OnSeekBarChangeListener that tracks when the user starts touching the progress seek bar.
     */
    private SeekBar.OnSeekBarChangeListener seekStartListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Timer to hide the panel automatically after a period of inactivity.
     */
    private TickTimer autoHideTimer = null;

    /**
     * Margins of the video view when the panel is expanded.
     */
    private int videoStartX = 0;
    /**
     * videoStartX/Y are the top-left offset of the shrunken video, and videoEndX/Y are its right
     * and bottom margins. videoStartX == 0 is treated as "not computed yet" by togglePanel and
     * onLayoutChanged.
     */
    private int videoEndX = 0;
    private int videoStartY = 0;
    private int videoEndY = 0;
    /**
     * Scale of the video when the panel is expanded.
     */
    private double scaleRatio = 1.0;
    /**
     * Visible only in layout state 6.
     */
    private View endPageView = null;
    private TextView titleText = null;
    /**
     * Whether a seek request is pending completion. Prevents progress updates while seeking.
     */
    private boolean seekPending = false;
    private TextView bufferingText = null;
    /**
     * Shows the auto-next countdown text. It is hidden on retry and outside an active countdown.
     */
    private TextView playNextTips = null;
    /**
     * Countdown to the next video after a playback error.
     */
    private TickTimer nextCountdownTimer = null;
    /**
     * Goes down by one per countdown tick. Once it has reached 0, the next tick asks the host for
     * the next item.
     */
    private int nextCountdownSeconds = 0;
    private int currentPosition = 0;  // 缓存当前播放时间，ms
    /**
     * 0 means unknown. getDurationMs queries the player again while the value is not positive, and
     * resetState sets it back to 0 for each new item.
     */
    private int durationMs = 0;
    private int extraOffset;
    private int resumePosition = 0;
    /**
     * 记录手势状态：1 未定，2 水平滑动，3 垂直滑动
     */
    private int gestureMode = GESTURE_UNDECIDED;
    /**
     * Kept within 0 and verticalSeekBar's max by adjustVerticalProgress.
     */
    private int verticalProgress;
    /**
     * 累计水平滑动，控制进度跳转
     */
    private int seekDelta = 0;
    /**
     * Set on the first ADSHOW or PLAYING state and never reset by resetState. Horizontal seek
     * gestures are only recognised once it is true.
     */
    private boolean hasStartedPlaying = false;
    private boolean playedOverFiveSeconds = false;
    private RelativeLayout pluginLayout = null;    // 加在Activity布局中，外部API接口
    private RelativeLayout controlContainer = null;        // 控制布局
    /**
     * The last layout state passed to setPlayerState. It is compared before being overwritten, so
     * the countdown starts only when state 6 is first entered.
     */
    private int currentState = 0;
    private int panelState = PANEL_COLLAPSED;
    private VideoSplashAdView splashAdView = null;
    private View infoLayout = null;     // 简介层
    private boolean hasStarted = false; // 在过片头、开始播放时
    private boolean isPlaying = false;  // 在可进行播放操作阶段
    /**
     * Cleared by the retry button so that an error does not jump to the next item. resetState sets
     * it back to true on every new preparation.
     */
    private boolean autoNextEnabled = true;
    private ImageView youkuLogo = null; // 优酷视频加载的logo
    private TextView adCountText = null;
    private ImageView recAppIcon = null;
    private Boolean recAppShown = false;
    /**
     * First entry of the list passed to setRecApps. loadRecAppIcon does nothing while it is null.
     */
    private MediaItem recAppVideo = null;
    private LinearLayout starsLayout = null;
    private DisplayImageOptions storyImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_story).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(8)).cacheOnDisk(true).build();
    /**
     * Shows the default star drawable both while loading and for an empty URI, and caches in
     * memory and on disk.
     */
    private DisplayImageOptions starImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_star).showImageOnLoading(R.drawable.default_star).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * initViews runs only when both the activity and the callback are present. Event registration
     * and the initial splash state happen in every case.
     */
    public MainPlayController(Activity activity, PlayerHost callback) {
        this.activity = activity;
        this.callback = callback;
        // Replaces whatever controller was registered before.
        instance = this;
        if (activity != null && callback != null) {
            this.initViews();
        }
        EventBus.getInstance().register(EventType.OBSERVER_PLAY, this.playObserver);
        // Puts the layout into the loading-splash state.
        this.setPlayerState(1);
    }

    @Override
    public View getPlugin() {
        return this.pluginLayout;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("lxpmoon", "onclick");
        // While the screen is locked, every click except the lock button is ignored, so the lock
        // can still be released.
        if (locked && v.getId() != R.id.video_lock_op) {
            return;
        }
        int id = v.getId();
        if (id == R.id.mv_btnreturn) {
            if (this.callback != null) {
                this.callback.onClose();
            }
        } else if (id == R.id.video_lock_op) {
            this.toggleLock();
        } else if (id == R.id.mv_btnplay) {
            // The icon is chosen from the state before togglePlay. A playing player gets the play
            // icon as it pauses, and pausing also stops auto-hide so the panel stays open.
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    this.playButton.setStatusImage("mv_play");
                    this.cancelAutoHide();
                } else {
                    this.playButton.setStatusImage("mv_pause");
                }
                this.player.togglePlay();
            }
        } else if (id == R.id.btn_retryplay) {
            // Retrying hides the countdown text, turns off auto-next and stops the countdown
            // before asking the player to try again.
            this.playNextTips.setVisibility(View.INVISIBLE);
            this.autoNextEnabled = false;
            if (this.nextCountdownTimer != null) {
                this.nextCountdownTimer.stop();
            }
            this.cancelAutoHide();
            if (this.player != null) {
                this.player.retryPlay();
            }
        } else if (id == R.id.mv_btnnext) {
            if (this.callback != null) {
                this.callback.onNextRequested();
            }
        } else if (id == R.id.mv_btn_playmode) {
            this.togglePlayMode();
        } else if (id == R.id.main_layout && this.isPlaying) {
            this.togglePanel();
        }
    }


    @Override
    public void onDestroy() {
        // Tear-down: unregister the observer, release the static reference, stop both timers, drop
        // the host and clear any banner ad.
        EventBus.getInstance().unregister(EventType.OBSERVER_PLAY, this.playObserver);
        if (instance == this) {
            instance = null;
        }
        if (this.nextCountdownTimer != null) {
            this.nextCountdownTimer.stop();
        }
        if (this.autoHideTimer != null) {
            this.autoHideTimer.stop();
        }
        this.callback = null;
        // Posts a task that clears the banner container if one exists.
        this.toggleBannerAd(false);
    }


    @Override
    public void setVisible(boolean visible) {
        // GONE also removes the overlay from layout, not just from view.
        this.pluginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Measures the placeholder layout_for_cal_size against the whole plugin and derives how far
     * the video must shrink and move. For example: plugin 1000x600, placeholder 400x300 at window
     * (50,100), container margins 0. This gives scale 0.4, adjustedLeft 0, adjustedBottom 60,
     * videoStartX 50, videoStartY 100, videoEndX 550 and videoEndY 260, which leaves a 400x240
     * video.
     */
    private void calculateVideoLayout() {
        View layoutForCalSize = this.pluginLayout.findViewById(R.id.layout_for_cal_size);
        int[] videoPosition = new int[2];
        layoutForCalSize.getLocationInWindow(videoPosition);
        int videoWidth = layoutForCalSize.getWidth();
        int videoHeight = layoutForCalSize.getHeight();
        int controlWidth = this.pluginLayout.getWidth();
        int controlHeight = this.pluginLayout.getHeight();
        double scaleByWidth = 1.0 * videoWidth / controlWidth;
        double scaleByHeight = 1.0 * videoHeight / controlHeight;
        // Using the smaller of the two ratios keeps the scaled video, with its full-size aspect
        // ratio, inside the placeholder in both directions.
        double scaleSmaller = Math.min(scaleByWidth, scaleByHeight);
        this.scaleRatio = scaleSmaller;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.controlContainer.getLayoutParams();
        int originalLeft = layoutParams.leftMargin;
        int originalRight = layoutParams.rightMargin;
        double widthFull = originalRight + originalLeft + videoWidth;
        double updatedWidth = widthFull - controlWidth * scaleSmaller;
        // Half of the width left over after scaling goes to each side, which centres the control
        // container horizontally.
        int adjustedLeft = (int) (updatedWidth / 2);
        int originalTop = layoutParams.topMargin;
        int originalBottom = layoutParams.bottomMargin;
        double heightFull = originalBottom + videoHeight;
        double updatedHeight = heightFull - controlHeight * scaleSmaller;
        // All of the height left over goes to the bottom margin, so the container sits at the top.
        int adjustedBottom = (int) updatedHeight;
        layoutParams.setMargins(adjustedLeft, originalTop, adjustedLeft, adjustedBottom);
        this.controlContainer.setLayoutParams(layoutParams);
        // Window x of the shrunken video, shifted by however much the left margin was changed
        // above.
        this.videoStartX = videoPosition[0] + (adjustedLeft - originalLeft);
        this.videoStartY = videoPosition[1];
        // Chosen so that the remaining width equals the plugin width times the scale: 1000 × 0.6 −
        // 50 = 550 in the example above.
        this.videoEndX = (int) (this.pluginLayout.getRight() * (1.0 - this.scaleRatio)) - this.videoStartX;
        this.videoEndY = (int) (this.pluginLayout.getBottom() * (1.0 - this.scaleRatio)) - this.videoStartY;
    }

    /**
     * Caches the player's duration. While the cache is 0 or negative it asks again, so a 0 from a
     * player that is not yet prepared is retried on the next call.
     */
    private int getDurationMs() {
        if (durationMs <= 0 && this.player != null) {
            this.durationMs = this.player.getDuration();
        }
        return this.durationMs;
    }

    private void initViews() {
        this.gestureDetector = new GestureDetector(this.activity, new GestureHandler(), null);
        // Inflated without a parent. The host adds it through getPlugin.
        this.pluginLayout = (RelativeLayout) this.activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        this.pluginLayout.setOnClickListener(this);
        ViewFinder fr = new ViewFinder(this.pluginLayout);
        this.controlContainer = (RelativeLayout) fr.find(R.id.mv_control_layout);
        // Drags and taps on the control container are fed to the gesture detector through this
        // listener.
        this.controlContainer.setOnTouchListener(this.controlTouchListener);
        this.splashAdView = (VideoSplashAdView) fr.find(R.id.layout_loading);
        this.endPageView = fr.find(R.id.layout_endpage);
        View retryPlayButton = fr.find(R.id.btn_retryplay);
        retryPlayButton.setOnClickListener(this);
        this.titleText = (TextView) fr.find(R.id.mv_title);
        fr.find(R.id.mv_btnreturn).setOnClickListener(this);
        this.titleLayout = fr.find(R.id.mv_title_layout);
        this.controlLayout = fr.find(R.id.mv_control_layout);
        this.lockButton = (ImageView) fr.find(R.id.video_lock_op);
        this.lockButton.setOnClickListener(this);
        this.playButton = (DuoImageView) fr.find(R.id.mv_btnplay);
        this.playButton.setOnClickListener(this);
        this.nextButton = (DuoImageView) fr.find(R.id.mv_btnnext);
        this.nextButton.setOnClickListener(this);
        this.timeText = (TextView) fr.find(R.id.mv_time);
        this.progressSeekBar = (SeekBar) fr.find(R.id.mv_progress);
        this.progressSeekBar.setOnSeekBarChangeListener(this.progressListener);
        this.playModeButton = (DuoImageView) fr.find(R.id.mv_btn_playmode);
        this.playModeButton.setOnClickListener(this);
        this.adCountText = (TextView) fr.find(R.id.tv_ad_count);
        this.bufferingText = (TextView) fr.find(R.id.tv_bufferring_tips);
        this.playNextTips = (TextView) fr.find(R.id.play_next_tips);
        // Stays hidden until an error starts the countdown.
        this.playNextTips.setVisibility(View.INVISIBLE);
        this.youkuLogo = (ImageView) fr.find(R.id.youku_logo_iv);
        this.bindViews(fr);
        this.bindRecAppClick(fr);
        TextView buyVipView = (TextView) fr.find(R.id.buy_vip_tv);
        // The buy-VIP entry is always hidden here.
        buyVipView.setVisibility(View.GONE);
        this.infoLayout = fr.find(R.id.mv_info_layout);
        this.starsLayout = (LinearLayout) fr.find(R.id.stars_layout);
        this.onPlayStarted();
        // Runs last because setPlayerState needs the ad count, splash, end page and buffering
        // views found above.
        this.setPlayerState(1);
    }
    /**
     * 置为初始状态
     */
    private void resetState() {
        // Zeroing the duration makes the next item's duration be fetched fresh. Clearing
        // hasStarted and isPlaying blocks gestures and panel taps until PLAYING arrives again.
        durationMs = 0;
        titleText.setText("");
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        timeText.setText("00:00/00:00");
        playedOverFiveSeconds = false;
        autoNextEnabled = true;
        hasStarted = false;
        isPlaying = false;
        recAppShown = false;
        cancelAutoHide();
    }

    private void loadRecAppIcon() {
        // Glide's request is tied to the activity, so nothing is loaded once the activity is
        // finishing.
        if (recAppVideo != null && activity != null && !activity.isFinishing()) {
            recAppShown = true;
            recAppIcon.setVisibility(View.VISIBLE);
            Glide.with(activity).load(recAppVideo.imageUrl).into(recAppIcon);
        }
    }

    private void cancelAutoHide() {
        // Stops the timer only when it is running and keeps the object for startAutoHide to reuse.
        if (autoHideTimer != null && autoHideTimer.isRunning()) {
            autoHideTimer.stop();
        }
    }

    private void collapseIfExpanded() {
        // Acts only from the collapsed or expanded resting state. While animating, neither helper
        // does anything.
        if (panelState == PANEL_EXPANDED) {
            togglePanel();
        }
    }

    private void expandIfCollapsed() {
        if (panelState == PANEL_COLLAPSED) {
            togglePanel();
        }
    }
    /**
     * 点击主界面 / 广告时拉起 面板界面，或收起面板
     */
    private void togglePanel() {
        // panelState is set to PANEL_ANIMATING below and stays there until the animator's end
        // listener stores the final state.
        if (panelState == PANEL_ANIMATING) {
            return;
        }
        View videoView = this.player != null ? this.player.getVideoView() : null;
        // Without a video view to move or a host to notify there is nothing to toggle.
        if (videoView == null || this.callback == null) {
            return;
        }
        // Margins are computed on the first toggle, after the views have been laid out and have
        // real sizes.
        if (videoStartX == 0) {
            calculateVideoLayout();
        }
        boolean wasExpanded = panelState == PANEL_EXPANDED;
        // The host's top bar is shown when collapsing and hidden when expanding.
        this.callback.setTopBarVisible(wasExpanded);
        // The animated path needs a seekable player and the API level that provides ValueAnimator.
        // Otherwise the layout jumps straight to ratio 0 or 1.
        if (this.player.canSeek() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (panelState == PANEL_EXPANDED) {
                this.setControlsVisible(false);
                // Animating 100 down to 1 gives ratios from 1.0 down to 0.01 in animatePanel. The
                // controls are hidden first and the banner comes back only when the animation
                // ends.
                this.animatePanel(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        panelState = PANEL_COLLAPSED;
                        MainPlayController.this.loadRecAppIcon();
                        MainPlayController.this.toggleBannerAd(true);
                    }
                });
            } else {
                this.recAppIcon.setVisibility(View.GONE);
                this.animatePanel(1, 100, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        MainPlayController.this.setControlsVisible(true);
                        // After expanding, the playlist scrolls to the item PlayerManager is
                        // currently playing.
                        MainPlayController.this.playlistView.setSelection(PlayerManager.getInstance().getCurIndex());
                        panelState = PANEL_EXPANDED;
                        MainPlayController.this.startAutoHide();
                        MainPlayController.this.toggleBannerAd(false);
                    }
                });
            }
            // Set right after the animation starts; the end listener later replaces it with the
            // final state.
            this.panelState = PANEL_ANIMATING;
        } else {
            if (panelState == PANEL_EXPANDED) {
                this.loadRecAppIcon();
                this.setControlsVisible(false);
                this.applyLayoutRatio(0.0);
                this.panelState = PANEL_COLLAPSED;
            } else {
                this.recAppIcon.setVisibility(View.GONE);
                this.setControlsVisible(true);
                this.applyLayoutRatio(1.0);
                this.panelState = PANEL_EXPANDED;
                this.startAutoHide();
            }
        }
    }
    /**
     * 返回将某秒数生成的播放进度转成00：00|00：00的格式
     */
    protected String formatTimeText(int seconds) {
        // The offset in seconds is added to the cached position and the result is kept within 0
        // and the duration. For example, 65000 ms plus 10 s on a 200000 ms video gives "01:15 |
        // 03:20".
        int currentMs = this.currentPosition;
        int totalMs = this.getDurationMs();
        currentMs += seconds * 1000;
        if (currentMs > totalMs) {
            currentMs = totalMs;
        } else if (currentMs < 0) {
            currentMs = 0;
        }

        int currentSeconds = currentMs / 1000 % 60;
        int currentMinutes = currentMs / 1000 / 60;
        int durationSeconds = totalMs / 1000 % 60;
        int durationMinutes = totalMs / 1000 / 60;
        return String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d", currentMinutes, currentSeconds, durationMinutes, durationSeconds);
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    /**
     * 点击锁键 切换锁屏模式 并设置播放列表和主界面的显示出现
     */
    public void toggleLock() {
        // Locking collapses an open panel. Unlocking hides the lock button, which
        // setControlsVisible otherwise keeps visible while locked.
        locked = !locked;
        if (locked) {//锁屏模式
            lockButton.setImageResource(R.drawable.video_lock);
            collapseIfExpanded();
            ToastUtil.show("屏幕已锁定");
        } else {//解屏模式
            lockButton.setImageResource(R.drawable.video_unlock);
            hideView(lockButton);
            ToastUtil.show("屏幕已解锁");
        }
    }
    /**
     * 水平滑动结束后按累计距离跳转进度
     */
    protected void applySwipeSeek() {
        // Only a drag that was recognised as horizontal seeks. For example, a 300 px drag to the
        // right makes seekDelta 30, which seeks 30000 ms past the current progress.
        if (this.player != null) {
            if (gestureMode == GESTURE_HORIZONTAL) {
                this.player.seekTo(this.player.getPlayProgress() + seekDelta * 1000);
            }
        }
    }
    /**
     * 展开面板后定时自动收起
     */
    public void startAutoHide() {
        // The timer stops itself at any tick where the panel is no longer expanded or playback is
        // not PLAYING. At tick count 25 it also collapses the panel.
        if (autoHideTimer == null) {
            autoHideTimer = new TickTimer(new TickTimer.Listener() {
                @Override
                public void onTick(TickTimer timer) {
                    if (panelState != PANEL_EXPANDED || playState != PlayState.PLAYING) {
                        timer.stop();
                    }
                    if (timer.getTickCount() >= 25) {
                        timer.stop();
                        collapseIfExpanded();
                    }
                }
            });
        }
        // A timer that is already running is not restarted, so calling this again does not push
        // back the collapse.
        if (!autoHideTimer.isRunning()) {
            this.autoHideTimer.start(250, 25); // ~6s
        }
    }
    /**
     * 刷新播放列表
     */
    public void refreshPlaylist() {
        // With no current item, the title and the selection are left unchanged.
        final MediaItem current = PlayerManager.getInstance().getCurBean();
        if (current == null) {
            return;
        }
        titleText.setText(current.title);
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }
        // The current item is found in the adapter by tableId. If it is not there, the selection
        // is cleared and the list scrolls to the top.
        int newIndex = ListUtils.indexOf(playlistAdapter.getDataList(), new ItemFilter<MediaItem>() {
            @Override
            public boolean accept(MediaItem item) {
                return item != null && item.tableId == current.tableId;
            }
        });
        if (newIndex >= 0) {
            playlistAdapter.setSelectedIndex(playlistView, newIndex);
            playlistView.setSelection(newIndex);
        } else {
            playlistAdapter.setSelectedIndex(playlistView, -1);
            playlistView.setSelection(0);
        }
    }

    /**
     * 设置播放器界面布局状态
     */
    private void setPlayerState(int state) {
        // Every state change hides the ad countdown; onAdCount shows it again when a new count
        // arrives.
        adCountText.setVisibility(View.GONE);
        showSplashLoading(state == 1, false);
        endPageView.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
        // Leaving state 6 for any other state stops the auto-next countdown.
        if (state != 6 && nextCountdownTimer != null) {
            nextCountdownTimer.stop();
        }
        bufferingText.setVisibility(state == STATE_BUFFERING ? View.VISIBLE : View.GONE);
        if (state == 2) {
            // Expands the panel once, on the first playing state whose player can pause, so the
            // controls are seen at the start.
            if (firstShow && player != null && player.canPause()) {
                firstShow = false;
                expandIfCollapsed();
            }
            // Reaching the playing state means any seek has finished, so progress updates may
            // resume.
            seekPending = false;
        } else if (state == 6) {
            // The countdown starts only when state 6 is entered, not when it is repeated, and only
            // while auto-next is on. Each entry creates a new timer that starts at
            // NEXT_COUNTDOWN_SECONDS.
            if (autoNextEnabled && currentState != 6) {
                nextCountdownSeconds = NEXT_COUNTDOWN_SECONDS;
                playNextTips.setVisibility(View.VISIBLE);
                playNextTips.setText(nextCountdownSeconds + "秒后自动播放下一首");
                nextCountdownTimer = new TickTimer(new TickTimer.Listener() {
                    @Override
                    public void onTick(TickTimer timer) {
                        // The count goes from 10 down to 0, one step per tick. The tick after it
                        // reaches 0 requests the next item and stops the timer.
                        if (nextCountdownSeconds <= 0) {
                            if (callback != null) {
                                callback.onNextRequested();
                            }
                            timer.stop();
                        } else {
                            --nextCountdownSeconds;
                            playNextTips.setText(nextCountdownSeconds + "秒后自动播放下一首");
                        }
                    }
                });
                nextCountdownTimer.start(1000);
            } else {
                playNextTips.setVisibility(View.INVISIBLE);
            }
        }
        // Recorded last so that the entry check above compares against the previous state.
        currentState = state;
    }

    @Override
    public boolean isSplashAdShowing() {
        return splashAdView != null && splashAdView.isAdShowing();
    }
    /**
     * 按滑动距离调整垂直进度条
     */
    protected void adjustVerticalProgress(int delta) {
        if (this.verticalSeekBar != null) {
            // Subtracting the delta makes an upward drag (negative deltaY) raise the value. For
            // example, 10 minus −3 gives 13, then the result is kept within 0 and max.
            this.verticalProgress -= delta;
            if (verticalProgress < 0) {
                verticalProgress = 0;
            } else if (this.verticalProgress > this.verticalSeekBar.getMax()) {
                this.verticalProgress = this.verticalSeekBar.getMax();
            }
            this.verticalSeekBar.setProgressAndThumb(this.verticalProgress);
        }
    }

    @Override
    public void onAdCount(int countdownSeconds) {
        Logger.debug("lxpmoon", "onAdCount::" + countdownSeconds);
        // Negative counts leave the label as it is. For example, 5 is shown as "5 秒".
        if (countdownSeconds >= 0) {
            String countdownText = String.valueOf(countdownSeconds);
            countdownText += " " + "秒";
            adCountText.setText(countdownText);
            adCountText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDurationChanged(int videoDurationMs) {
        // getDurationMs may first fill the cache from the player. The reported duration then
        // replaces the cache if it differs.
        if (this.getDurationMs() != videoDurationMs) {
            this.durationMs = videoDurationMs;
        }
    }

    private void bindRecAppClick(ViewFinder fr) {
        recAppIcon = (ImageView) fr.find(R.id.rec_app_iv);
        recAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog text and the positive button's label both depend on whether the
                // recommended package is already installed.
                Boolean hasInstalled = AppInstallChecker.isInstalled(activity, recAppVideo.packageName);
                builder.setMessage(String.format(Locale.getDefault(), "看更多精彩动画，请%s%s", hasInstalled ? "打开" : "安装", recAppVideo.title));
                builder.setCancelable(true);
                builder.setPositiveButton(!hasInstalled ? "前往安装" : "打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        String pkg = recAppVideo.packageName;
                        // Without a package name the dialog simply closes.
                        if (StringUtils.isEmpty(pkg)) {
                            return;
                        }
                        // Installation is checked again at click time, since it may have changed
                        // while the dialog was open.
                        Boolean isInstalled = AppInstallChecker.isInstalled(activity, pkg);
                        if (isInstalled) {
                            AppInstallChecker.launch(pkg);
                        } else {
                            String filePath = PathUtils.combine(ConfigStrings.getDir(19), pkg);
                            // The directory for this package under ConfigStrings dir 19 is deleted
                            // and created again, so it holds only the marker file written next.
                            // Then the store page for the package opens.
                            FileUtils.delete(filePath);
                            FileUtils.createDirs(filePath);
                            String newFilePath = PathUtils.combine(filePath, DuoVideoLib.PACKAGE_NAME);
                            FileUtils.writeLong(newFilePath, 0L);
                            MarketUtils.openMarket(pkg);
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void setPlayer(PlayerControl player) {
        this.player = player;
        // Moves the new player's video view to match an already expanded panel.
        if (panelState == PANEL_EXPANDED) {
            this.applyLayoutRatio(1.0);
        }
    }

    @Override
    public void onProgress(int time) {
        // Ignored while a seek is pending, while the user drags the bar, or when the reported time
        // is 0.
        if (seekPending || seeking || time == 0) {
            return;
        }
        currentPosition = time;
        int duration = getDurationMs();
        if (duration != 0) {
            // Progress is kept in thousandths of the duration. For example, 30000 of 120000 ms
            // gives 250, and values outside the bar's range are skipped.
            int progress = (int) (time * 1000f / duration);
            if (progress >= 0 && progress <= this.progressSeekBar.getMax()) {
                this.progressSeekBar.setProgress(progress);
            }
            timeText.setText(String.format("%s/%s", TextFormatUtils.formatMillisAsClock(time), TextFormatUtils.formatMillisAsClock(duration)));
        }
        int playProgress = player != null ? player.getPlayProgress() : 0;
        // Set once, when playback first passes 5000 ms. resetState clears it for the next item.
        if (!playedOverFiveSeconds && playProgress > 5000) {
            PlayerManager.getInstance().getCurBean();
            PlayerManager.getInstance().getCurrentBean();
            playedOverFiveSeconds = true;
        }
    }

    private void updateStarSelection(int selectedIndex) {
        // The argument is compared with each star's tableId, not its position. The matching star
        // gets the selected background and every other star gets the normal one.
        this.starIndex = selectedIndex;
        for (int i = 0; i < this.starItems.size(); ++i) {
            if (this.starItems.get(i).tableId == selectedIndex) {
                this.starImages.get(i).setImageResource(R.drawable.bg_star_selected);
            } else {
                this.starImages.get(i).setImageResource(R.drawable.bg_star_normal);
            }
        }
    }

    @Override
    public void onLayoutChanged() {
        // Nothing has been computed before the first toggle. During an animation neither branch
        // runs, because the animator keeps applying ratios itself.
        if (videoStartX == 0) {
            return;
        }
        if (panelState == PANEL_COLLAPSED) {
            this.applyLayoutRatio(0.0);
        } else if (panelState == PANEL_EXPANDED) {
            this.applyLayoutRatio(1.0);
        }
    }
    /**
     * 显示或隐藏控制界面
     */
    private void setControlsVisible(boolean visible) {
        View[] views = {this.titleLayout, this.controlContainer, this.playlistView};
        // Shows or hides the title bar, control container and playlist together; showing fades
        // them in.
        for (int i = 0; i < 3; ++i) {
            View view = views[i];
            if (visible) {
                this.fadeIn(view);
            } else {
                this.hideView(view);
            }
        }
        this.setInfoVisible(false);
        // The lock button is hidden only when the controls are hidden while unlocked. When locked
        // it stays visible so the user can unlock.
        if (!locked && !visible) {
            this.lockButton.setVisibility(View.GONE);
        } else {
            this.lockButton.setVisibility(View.VISIBLE);
        }
        if (visible) {
            this.splashAdView.restoreLayout();
        } else {
            this.splashAdView.showTitleLayout();
        }
    }

    @Override
    public void setLogoVisible(boolean show) {
        if (this.youkuLogo != null) {
            if (show) {
                this.youkuLogo.setVisibility(View.VISIBLE);
            } else {
                this.youkuLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // The splash countdown is paused only while the splash state is active. The auto-next
        // countdown always stops, and onResume restarts it.
        if (this.currentState == 1 && this.splashAdView != null) {
            this.splashAdView.pauseCountdown();
        }
        if (this.nextCountdownTimer != null) {
            this.nextCountdownTimer.stop();
        }
    }
    /**
     * 初始化播放列表
     */
    private void bindViews(ViewFinder fr) {
        try {
            playlistView = (PullAndLoadListView) fr.find(R.id.mv_playlist);
            playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    if (callback != null) {
                        // Subtracting the header rows makes the position index the adapter's data.
                        position -= playlistView.getHeaderViewsCount();
                        PagedList vlist = new PagedList();
                        if (playlistAdapter.getDataList() != null) {
                            vlist.addAll(playlistAdapter.getDataList());
                        }
                        // Hands PlayerManager a new list holding the adapter's items and the
                        // tapped position, then asks the host to play it.
                        PlayerManager.getInstance().createPlayList(vlist, position);
                        callback.playAt(position);
                    }
                }
            });
            playlistView.setOnExtScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scrolling of the playlist cancels auto-hide, so the panel stays open
                    // while the user browses.
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        cancelAutoHide();
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Pull-to-refresh is turned off. Only loading more at the end is forwarded to the
            // host.
            playlistView.setRefreshable(false);
            playlistView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    callback.onLoadMore();
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void doAfterAd(Callback<Object> afterAd) {
        // Forwarded to the splash view only when both the callback and the splash view exist.
        if (afterAd != null) {
            if (this.splashAdView != null) {
                this.splashAdView.doAfterAd(afterAd);
            }
        }
    }

    private void fadeIn(View view) {
        // The view is made visible first. On API 11 and later it then fades from alpha 0 to 1 over
        // 500 ms; older versions just show it.
        view.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(500L);
            animator.start();
        }
    }


    @Override
    public void setStars(PagedList<MediaItem> starsList , final int tableId) {
        // Clears the old views and both parallel lists before rebuilding, so no stale star stays
        // selectable.
        this.starsLayout.removeAllViews();
        this.starItems.clear();
        this.starImages.clear();
        // Each star cell is a 59 dp square, and its left margin below is 40 raw pixels.
        int size = DensityUtil.dip2px(this.activity, 59.0F);

        for(final MediaItem item : starsList){
            this.starItems.add(item);
            RelativeLayout frameLayout = new RelativeLayout(this.activity);
            ImageView imageHit = new ImageView(this.activity);
            ImageView starImage = new ImageView(this.activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(starImage,params);
            this.starImages.add(starImage);
            // Added after the selection background image, so the loaded star picture is drawn on
            // top of it.
            frameLayout.addView(imageHit,params);
            ImageLoaderHelper.displayImageWithOptions(item.imageUrl, imageHit, this.starImageOptions, 0);
            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size,size,1.0f);
            params1.setMargins(40 , 0 , 0 , 0);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainPlayController.this.cancelAutoHide();
                    // A tap loads that star's category through the host and moves the highlight to
                    // it. It also stops auto-hide.
                    MainPlayController.this.callback.loadCategory(item.tableId , false);
                    MainPlayController.this.updateStarSelection(item.tableId);
                }
            });

            this.starsLayout.addView(frameLayout , params1);

        }
        // The initial highlight follows the given tableId.
        this.updateStarSelection(tableId);
    }

    @Override
    public void onResume() {
        // In the splash state the splash countdown restarts. Without a splash view the method
        // returns before the state-6 check.
        if (this.currentState == 1) {
            if (this.splashAdView != null) {

                this.splashAdView.startCountdown();
            } else {
                return;
            }
        }
        // The existing countdown resumes from the value nextCountdownSeconds was left at, because
        // the field is not reset here.
        if (this.currentState == 6 && this.nextCountdownTimer != null && this.autoNextEnabled) {
            this.nextCountdownTimer.start(1000);
        }
    }

    @Override
    public void onBufferEnd() {
        // The end of buffering releases a pending seek, so progress updates resume.
        this.seekPending = false;
        this.bufferingText.setVisibility(View.GONE);
    }


    public void toggleBannerAd(final boolean show) {
        // Nothing happens without an activity or when banner ads are switched off in config.
        if (activity == null) {
            return;
        }
        if (!AppConfig.V_BANNER_CONF.adsEnabled || !AppConfig.AD_ENABLE) {
            return;
        }
        AdSdkInitializer.initAdSdk(DuoVideoLib.CONTEXT);
        // The change is posted to the decor view, so it runs on the UI thread after the current
        // work.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (adContainer == null) {
                        // The first show creates the container and adds it to the decor view,
                        // centred horizontally. IS_SHOW_BANNER then decides between loading an ad
                        // and clearing one.
                        adContainer = new AdContainerView(activity);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        decorView.addView(adContainer, layoutParams);
                        if (AppConfig.IS_SHOW_BANNER) {
                            adContainer.tryLoadAd();
                        } else {
                            adContainer.clearAd();
                        }
                    } else {
                        // Later shows reload or clear only when the container is not visible, so a
                        // visible banner is left alone.
                        if (adContainer.getVisibility() == View.GONE || adContainer.getVisibility() == View.INVISIBLE) {
                            if (AppConfig.IS_SHOW_BANNER) {
                                adContainer.tryLoadAd();
                            } else {
                                adContainer.clearAd();
                            }
                        }
                    }

                } else {
                    if (adContainer != null) {
                        adContainer.clearAd();
                    }
                }
            }
        });
    }

    @Override
    public void appendPlaylist(PagedList<MediaItem> itemBeanList, boolean hasMore) {
        // The adapter is created on first use, the same as in setPlaylist and refreshPlaylist.
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }

        this.playlistAdapter.addItemList(itemBeanList);
        // Tells the list whether more pages exist, which controls whether load-more is offered
        // again.
        playlistView.finishLoadMore(hasMore);
    }

    @Override
    public void setPlaylist(PagedList<MediaItem> itemBeanList, int index, boolean hasMore) {
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistView.setAdapter(playlistAdapter);
        }

        // Replaces the whole data set. The selection follows the current item's tableId when there
        // is one, and otherwise the given index.
        this.playlistAdapter.setDataList(itemBeanList);
        playlistView.finishLoadMore(hasMore);


        final MediaItem current = PlayerManager.getInstance().getCurBean();
        if (current != null) {
            int newIndex = ListUtils.indexOf(itemBeanList, new ItemFilter<MediaItem>() {
                @Override
                public boolean accept(MediaItem item) {
                    return item != null && item.tableId == current.tableId;
                }
            });
            if (newIndex >= 0) {
                playlistAdapter.setSelectedIndex(playlistView, newIndex);
                playlistView.setSelection(newIndex);
            } else {
                playlistAdapter.setSelectedIndex(playlistView, -1);
                playlistView.setSelection(0);
            }
        } else {
            playlistAdapter.setSelectedIndex(playlistView, index);
            playlistView.setSelection(index);
        }

    }
    /**
     * 显示或隐藏加载页
     */
    private void showSplashLoading(boolean show, boolean showAd) {
        if (show) {
            MediaItem currentItem = PlayerManager.getInstance().getCurBean();
            if (currentItem != null) {
                // Without a current item the splash gets a null title and tableId 0.
                this.splashAdView.showAd(currentItem.title, currentItem.tableId, 0, showAd);
            } else {
                this.splashAdView.showAd(null, 0, 0, showAd);
            }
        } else {
            this.splashAdView.hideAd();
        }
    }

    @Override
    public void setTitle(String str) {
        this.titleText.setText(str);
    }

    @Override
    public void onBufferProgress(int buff) {
        // Scaled by 10; for example, 45 becomes 450, the same thousandths scale onProgress uses.
        this.progressSeekBar.setSecondaryProgress(buff * 10);
    }
    /**
     * 播放状态的传递
     */
    @Override
    public void onPlayStateChanged(PlayState playState) {
        Logger.debug("lxpmoon", "PlayState::" + playState.toString());
        switch (playState) {
            // A new item resets the flags and labels, refreshes the playlist selection and shows
            // the splash.
            case PREPAREING:
                resetState();
                refreshPlaylist();
                setPlayerState(1);
                break;
            case ADSHOW:
            case PLAYING:
                // ADSHOW and PLAYING share this branch. Only PLAYING marks playback as started and
                // begins auto-hide.
                if (playState == PlayState.PLAYING) {
                    hasStarted = true;
                    startAutoHide();
                }
                isPlaying = true;
                setPlayerState(2);
                playButton.setStatusImage("mv_pause");
                seekPending = false;
                hasStartedPlaying = true;
                break;

            case PAUSED:
                this.playButton.setStatusImage("mv_play");
                break;

            case COMPLETED:
                // On completion the layout moves to state 4 and the host advances. The banner
                // returns only if the panel is collapsed.
                setPlayerState(4);
                if (callback != null) {
                    callback.next();
                }
                hasStarted = false;
                isPlaying = false;
                if (this.isPanelCollapsed()) {
                    toggleBannerAd(true);
                }
                break;
            case BUFFERING:
                // Buffering that directly follows preparation stays hidden behind the splash. Only
                // later buffering shows the text.
                if (this.playState != PlayState.PREPAREING && this.playState != PlayState.PREPARED) {
                    setPlayerState(STATE_BUFFERING);
                }
                break;

            case ERROR:
                setPlayerState(6);
                break;

        }
        // Stored after the switch, so the BUFFERING case above sees the previous state.
        this.playState = playState;
    }


    @Override
    public boolean isPanelCollapsed() {
        return panelState == PANEL_COLLAPSED;
    }

    @Override
    public void setRecApps(List<MediaItem> recAppList) {
        // Only the first item is kept. A null or empty list leaves the previous recommendation in
        // place.
        if (recAppList != null && recAppList.size() > 0) {
            recAppVideo = recAppList.get(0);
        }
    }

    @SuppressLint("NewApi")
    private void animatePanel(final int start, final int end, int duration, AnimatorListenerAdapter listener) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        final int max = Math.max(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double value = ((Integer) animation.getAnimatedValue()).intValue();
                // Dividing by the larger endpoint maps the animation to a ratio. For example,
                // value 50 between 100 and 1 gives 0.5.
                double ratio = value / max;
                applyLayoutRatio(ratio);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }
    /**
     * 按比例设置视频和简介层的边距，0 收起，1 展开
     */
    private void applyLayoutRatio(double ratio) {
        // Each margin is interpolated by ratio between its collapsed and expanded value. With the
        // example from calculateVideoLayout and original margins 0, ratio 1 gives left 50, top
        // 100, right 550 and bottom 260, and ratio 0.5 gives 25, 50, 275 and 130.
        if (this.player == null) {
            return;
        }
        View videoView = this.player.getVideoView();
        if (videoView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int originalTop = this.player.getOriTopMargin();
        int originalLeft = this.player.getOriLeftMargin();
        // The player's own margins shrink along with the video. For example, an original 20 px at
        // scale 0.4 becomes 8 px at ratio 1 and stays 20 px at ratio 0.
        double verticalMargin = originalTop * (1.0 - ratio + this.scaleRatio * ratio);
        double horizontalMargin = originalLeft * (1.0 - ratio + this.scaleRatio * ratio);
        double topMargin = verticalMargin + this.videoStartY * ratio;
        double leftMargin = horizontalMargin + this.videoStartX * ratio;
        double rightMargin = horizontalMargin + this.videoEndX * ratio;
        double bottomMargin = verticalMargin + this.videoEndY * ratio;
        params.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
        videoView.setLayoutParams(params);
        // The info layer gets the same offsets but without the player's original margins, so it
        // covers the area around the shrunken video.
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftMargin = this.videoStartX * ratio;
        rightMargin = this.videoEndX * ratio;
        topMargin = this.videoStartY * ratio;
        bottomMargin = this.videoEndY * ratio;
        infoParams.setMargins(
                (int) leftMargin,
                (int) topMargin,
                (int) rightMargin,
                (int) bottomMargin
        );
        this.infoLayout.setLayoutParams(infoParams);
    }

    @Override
    public boolean onError(int what, int extra) {
        // Switches to the error layout with its countdown and reports the error as taken care of.
        setPlayerState(6);
        return true;
    }


    private void setInfoVisible(boolean visible) {
    }

    private void togglePlayMode() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    public void onPlayStarted() {
    }


    /**
     * 处理滑动和点击手势
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Gestures are ignored until playback has started and while the panel is open.
            // Otherwise each new touch resets the mode to undecided.
            if (!hasStarted || panelState == PANEL_EXPANDED) {
                return true;
            }
            gestureMode = GESTURE_UNDECIDED;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!hasStarted || panelState == PANEL_EXPANDED) {
                return true;
            }
            // While locked, drags are ignored in every state except the splash.
            if (isLocked() && currentState != 1) {
                gestureMode = GESTURE_UNDECIDED;
                return true;
            }
            if (gestureMode == GESTURE_UNDECIDED) {
                // The first scroll's larger component picks the direction. Horizontal mode is only
                // allowed once playback has ever started; until then the mode stays undecided and
                // the next scroll decides again.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (hasStartedPlaying) {
                        touchStartX = e2.getX();
                        gestureMode = GESTURE_HORIZONTAL;
                    }
                } else {
                    touchStartY = e2.getY();
                    gestureMode = GESTURE_VERTICAL;
                }
            } else if (gestureMode == GESTURE_HORIZONTAL) {
                float deltaX = e2.getX() - touchStartX;
                // Measured from a fixed anchor, so it reflects the whole drag. For example, 250 px
                // to the right gives 25 s and a leftward drag gives a negative value.
                seekDelta = (int) (deltaX / 10);
            } else if (gestureMode == GESTURE_VERTICAL) {
                float deltaY = e2.getY() - touchStartY;
                // Vertical steps under 4 px are skipped. After each applied step the anchor moves,
                // so 12 px down adjusts by 3 once.
                if (Math.abs(deltaY) < 4) {
                    return true;
                }
                adjustVerticalProgress((int) (deltaY / 4));
                touchStartY = e2.getY();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the panel only while the player is in a playable
            // stage.
            if (!isPlaying) {
                return true;
            }
            togglePanel();
            return true;
        }
    }


    private class PlaylistAdapter extends BaseListAdapter<MediaItem> {
        /**
         * −1 means no row is highlighted.
         */
        private int selectedIndex = -1;
        public PlaylistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Rows are inflated once and reuse their holder after that. The background is set on
            // every bind, because recycled rows may carry another row's highlight.
            if (convertView == null) {
                convertView = this.getInflater().inflate(R.layout.video_item_gallery_image, parent, false);
                holder = new ItemHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.video_image_item);
                holder.title = (TextView) convertView.findViewById(R.id.video_text_item);
                holder.vipMark = (ImageView) convertView.findViewById(R.id.item_vip_mark);
                convertView.setTag(holder);
            }
            holder = (ItemHolder) convertView.getTag();
            if (selectedIndex == position) {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_item);
            }
            MediaItem item = this.getItem(position);
            holder.title.setText(item.title);
            ImageLoaderHelper.displayImage(item.imageUrl, holder.cover);
            holder.vipMark.setVisibility(item.vip ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private void setSelectedIndex(ListView listView, int newSelectedIndex) {
            int oldSelectedIndex = this.selectedIndex;
            // An unchanged selection needs no redraw. Otherwise only the old and new rows are
            // refreshed, not the whole list.
            if (newSelectedIndex == oldSelectedIndex) {
                return;
            }
            this.selectedIndex = newSelectedIndex;
            ListViewUtils.refreshItem(listView, this, oldSelectedIndex);
            ListViewUtils.refreshItem(listView, this, newSelectedIndex);
        }

        private class ItemHolder {
            public ImageView cover;
            public TextView title;
            public ImageView vipMark;
        }
    }
}

package com.melnodex.video.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.base.core.callback.Callback;
import lib.shared.base.util.TickTimer;

/**
 * 视频加载页：显示视频标题，有广告时倒计时，倒计时结束后开始播放
 */
public class VideoSplashAdView extends FrameLayout {
    private static final int AD_SECONDS = 5;

    private TextView titleView;
    private int remainSeconds = 0;
    private Callback<Object> afterAd;
    private final TickTimer countdownTimer = new TickTimer(new TickTimer.Listener() {
        @Override
        public void onTick(TickTimer timer) {
            // Each tick takes one second off. At zero the timer stops and any pending callback
            // runs once.
            if (--remainSeconds <= 0) {
                timer.stop();
                runAfterAd();
            }
        }
    });

    public VideoSplashAdView(Context context) {
        super(context);
        init(context);
    }

    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * rid and unused are not read. Without an ad the count is 0, so no countdown starts and
     * doAfterAd runs its callback at once.
     */
    public void showAd(String title, int rid, int unused, boolean withAd) {
        titleView.setText(title);
        setVisibility(View.VISIBLE);
        remainSeconds = withAd ? AD_SECONDS : 0;
        startCountdown();
    }

    public void hideAd() {
        // The remaining seconds and any pending callback are kept, so a later startCountdown
        // continues from where it stopped.
        pauseCountdown();
        setVisibility(View.GONE);
    }

    public boolean isAdShowing() {
        // True only while the timer runs. A paused countdown reports false even with seconds left.
        return countdownTimer.isRunning();
    }

    public void startCountdown() {
        // The check prevents a second start that would add another tick source to the running one.
        if (remainSeconds > 0 && !countdownTimer.isRunning()) {
            countdownTimer.start(1000);
        }
    }

    public void pauseCountdown() {
        countdownTimer.stop();
    }

    /**
     * 控制栏显示时由控制栏的标题栏显示标题
     */
    public void restoreLayout() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * 控制栏隐藏时在加载页上显示标题
     */
    public void showTitleLayout() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 没有广告时立即执行，否则倒计时结束后执行
     */
    public void doAfterAd(Callback<Object> callback) {
        if (remainSeconds > 0) {
            // A later call before the countdown ends replaces this callback, so only the last one
            // runs.
            afterAd = callback;
        } else {
            callback.onResult(null, null);
        }
    }

    private void runAfterAd() {
        Callback<Object> callback = afterAd;
        // Cleared before the call, so a callback runs at most once even if the timer ticks again.
        afterAd = null;
        if (callback != null) {
            callback.onResult(null, null);
        }
    }
}

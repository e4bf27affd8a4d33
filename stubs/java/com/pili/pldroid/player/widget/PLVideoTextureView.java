/*
 * Stand-in for the Pili player SDK's video view (com.pili.pldroid.player, not served). A player is
 * a device-level renderer and is not rebuilt: this view draws nothing and decodes nothing. It
 * keeps what the short-video screen sets and reads: the options, the path and the play state.
 * The first start of a path prepares it: the cover and the buffering indicator hide and the
 * prepared listener is called. No playback ever completes.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoTextureView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private AVOptions options;
    private int aspectRatio;
    private boolean looping;
    private View coverView;
    private View bufferingIndicator;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private String videoPath;
    private int generation;
    private boolean prepared;
    private boolean playing;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    /**
     * Kept but never applied, since nothing is drawn here. Pili's view scales the picture by it.
     */
    public void setDisplayAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        videoPath = path;
    }

    public void start() {
        if (videoPath == null) {
            return;
        }
        playing = true;
        if (prepared) {
            return;
        }
        prepared = true;
        final int started = generation;
        post(new Runnable() {
            @Override
            public void run() {
                if (started != generation) {
                    return;
                }
                if (coverView != null) {
                    coverView.setVisibility(GONE);
                }
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(GONE);
                }
                if (preparedListener != null) {
                    // Passes 0 as the prepared time. Pili's player passes how long preparing took,
                    // in milliseconds.
                    preparedListener.onPrepared(0);
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        videoPath = null;
        generation++;
        prepared = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayerState() {
        return videoPath == null ? STATE_IDLE : playing ? STATE_PLAYING : STATE_PAUSED;
    }
}

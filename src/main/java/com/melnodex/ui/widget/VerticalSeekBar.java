/*
 * SeekBar subclass that adds a single method to set the progress and force a redraw.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 竖直方向的进度条
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置进度并重画滑块
     */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Schedules a redraw so the thumb is painted at the new position without waiting for
        // another change.
        invalidate();
    }
}

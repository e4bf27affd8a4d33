/*
 * Adds a pull-down stretch to a ScrollView. While the tracked offset is at or above the top,
 * dragging down grows the top padding by a quarter of the finger travel, capped at
 * scrollOverHeight. On release the padding animates back to zero, and touches are swallowed until
 * it ends. scrollOffsetY is built up from scroll deltas and mirrors the padding as a negative
 * value while the padding animates. The listener is told on each scroll change and on each
 * animation frame. setScrollOverHeight must get a nonzero value, or touches are handled as by a
 * plain ScrollView.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class DuoScrollView extends ScrollView {
    /**
     * Running sums of scroll deltas rather than reads of getScrollY; the touch code reads
     * scrollOffsetY through getViewScrollY to decide whether the view is at the top.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Largest top padding, in pixels, that a pull may add; 0 turns the pull off.
     */
    private int scrollOverHeight = 0;

    private ValueAnimator overScrollAnimator = null;
    /**
     * True while a pull from the top is being tracked; cleared when the finger goes back above
     * pullStartY, when the content scrolls down, or when the release animation ends.
     */
    private boolean overScrolling = false;
    private int pullStartY = 0;
    private int lastTouchY = 0;
    /**
     * Set while the release animation runs; both onScrollChanged and onTouchEvent return early
     * while it is true.
     */
    private boolean animating = false;
    /**
     * Finger travel is divided by this: a 200 px drag gives 50 px of padding.
     */
    private static final int DRAG_RATIO = 4;
    
    public int getViewScrollY(){
        return scrollOffsetY;
    }

    public DuoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DuoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoScrollView(Context context) {
        super(context);
    }

    /**
     * The last two arguments carry the deltas dx and dy, not old positions; animation frames pass
     * all zeros, so a listener should read getViewScrollY instead.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        final int dx = l - oldl;
        final int dy = t - oldt;
        // Skipping while animating keeps the animation's own writes to scrollOffsetY from being
        // mixed with scroll deltas.
        if (animating) {
            return;
        }

        scrollOffsetX += dx;
        scrollOffsetY += dy;
        // Clamps the offset so it never goes below -scrollOverHeight.
        if (scrollOffsetY <= -scrollOverHeight) {
            scrollOffsetY = -scrollOverHeight;
        }

        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, getScrollX(), getScrollY(),
                    dx, dy);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Consumes every event without calling super, so the content cannot be scrolled
        // mid-animation.
        if (animating) {
            return true;
        }
        
        if (scrollOverHeight == 0) {
            return super.onTouchEvent(e);
        }

        switch (e.getAction()) {
        // 手指摁下
        case MotionEvent.ACTION_DOWN:

            // 滚动条到顶部
            if (getViewScrollY() <= 0 && !overScrolling) {
                // Turns off the platform edge effect while the padding shows the pull.
                overScrolling = true;
                pullStartY = (int) e.getY();
                setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            break;

        // 手指移动
        case MotionEvent.ACTION_MOVE:
            final int y = (int) e.getY();

            // 滚动到顶部 并且不是正在overscroll
            if (getViewScrollY() <= 0 && !overScrolling) {
                // Repeated on move because the view may reach the top mid-gesture after a down
                // that was not at the top; the pull then starts from the current y.
                overScrolling = true;
                pullStartY = (int) e.getY();
                setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            if ((y < pullStartY || getViewScrollY() > 0) && overScrolling) {
                overScrolling = false;
                setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }

            // Example: pullStartY 100 and y 300 give (300 - 100) / 4 = 50 px, or scrollOverHeight
            // if that is smaller.
            if (overScrolling && !animating && y > lastTouchY) {
                int pd = y - pullStartY;
                pd = pd / DRAG_RATIO;
                pd = Math.min(scrollOverHeight, pd);
                setPadding(getPaddingLeft(), pd, getPaddingRight(),
                        getPaddingBottom());
            }

            break;

        // 手指抬起
        case MotionEvent.ACTION_UP:
            if (overScrolling) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // ValueAnimator needs API 11, hence the version check and the lint
                    // suppression; the animation runs from the current top padding down to 0 over
                    // 400 ms.
                    overScrollAnimator = ValueAnimator.ofInt(getPaddingTop(), 0);
                    overScrollAnimator.setTarget(this);
                    overScrollAnimator.setDuration(400).start();
                    animating = true;
                    overScrollAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    int value = (Integer) animation
                                            .getAnimatedValue();
                                    // This call also sets the left, right and bottom padding to 0,
                                    // unlike the move path, which keeps them.
                                    setPadding(0, value, 0, 0);
                                    if (scrollListener != null) {
                                        // Padding 30 gives an offset of -30; this is only written
                                        // when a listener is set.
                                        scrollOffsetY = -value;
                                        scrollListener.onScrollChanged2(
                                                DuoScrollView.this, 0, 0, 0, 0);
                                    }
                                }
                            });

                    overScrollAnimator
                            .addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animating = false;

                                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                                    if (scrollListener != null) {
                                        scrollOffsetY = 0;
                                        scrollListener.onScrollChanged2(
                                                DuoScrollView.this, 0, 0, 0, 0);
                                    }
                                    overScrolling = false;
                                    overScrollAnimator = null;
                                }
                            });

                } else {
                    setPadding(getPaddingLeft(), -1 * scrollOverHeight,
                            getPaddingRight(), getPaddingBottom());
                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);

                    if (scrollListener != null) {
                        scrollOffsetY = 0;
                        scrollListener.onScrollChanged2(DuoScrollView.this, 0,
                                0, 0, 0);
                    }
                    overScrolling = false;
                }
            }
            break;

        default:
            break;
        }

        // Events reach super after the pull handling, so normal scrolling keeps working.
        return super.onTouchEvent(e);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    /**
     * Height is in pixels; 0 makes onTouchEvent fall straight through to ScrollView.
     */
    public void setScrollOverHeight(int h) {
        scrollOverHeight = h;
    }

    @SuppressLint("NewApi")
    private void cancelOverScrollAnimation() {
        if (overScrollAnimator != null) {
            overScrollAnimator.cancel();
            overScrollAnimator.end();
            overScrollAnimator = null;
            animating = false;
        }
    }

}

/*
 * A ListView that can carry an IndexScroller overlay, styled from XML attributes. Enabling fast
 * scroll creates the scroller, passes it the colors read at construction, and shows it. From then
 * on, drawing, size changes, touches and adapter changes are forwarded to it. Disabling hides the
 * scroller and drops it, so enabling again builds a new one.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.lib.R;

public class IndexListView extends ListView {
    private boolean fastScrollEnabled = true;
    private IndexScroller indexScroller = null;

    // style
    private int textColorNormal;
    private int textColorFocus;
    private int textColorSelected;
    private int barBackgroundNormal;
    private int barBackgroundFocus;

    /**
     * Reads no attributes, so the five color fields keep their default value of zero for any
     * scroller created later.
     */
    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
    }

    /**
     * Falls back to built-in colors for any attribute the layout leaves unset. Recycling the
     * TypedArray after the reads returns it to the framework.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.IndexListView);
        textColorNormal = arr.getColor(R.styleable.IndexListView_scroller_text_color_normal, Color.GRAY);
        textColorFocus = arr.getColor(R.styleable.IndexListView_scroller_text_color_focus, Color.WHITE);
        textColorSelected = arr.getColor(R.styleable.IndexListView_scroller_text_color_selected, 0xff004488);
        barBackgroundNormal = arr.getColor(R.styleable.IndexListView_scroller_bar_bkg_normal, Color.TRANSPARENT);
        barBackgroundFocus = arr.getColor(R.styleable.IndexListView_scroller_bar_bkg_focus, 0xff000000);
        arr.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The scroller paints after the list, so it appears on top of the rows.
        try {
            super.draw(canvas);
            if (indexScroller != null) {
                indexScroller.draw(canvas);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indexScroller != null) {
            indexScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroller gets each event first; if it reports the event consumed, the list never
        // scrolls or clicks from that gesture.
        if (indexScroller != null && indexScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (enabled) {
            // Creates a scroller only once, so repeated enables keep the existing scroller and its
            // state.
            if (indexScroller == null) {
                indexScroller = new IndexScroller(getContext(), this);
                indexScroller.setColors(textColorNormal, textColorFocus,
                        textColorSelected, barBackgroundNormal,
                        barBackgroundFocus);
                indexScroller.show();
            }
        } else {
            if (indexScroller != null) {
                indexScroller.hide();
                indexScroller = null;
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a scroller that already exists is told about the new adapter.
        if (null != indexScroller) {
            indexScroller.setAdapter(adapter);
        }
    }
}

/*
 * Image view whose picture is chosen by drawable resource name at run time instead of by a
 * compiled resource id.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按名称显示状态图片的ImageView
 */
public class DuoImageView extends ImageView {

    public DuoImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from layout XML.
     */
    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示drawable中名为name的图片
     */
    public void setStatusImage(String name) {
        // Looks the name up among this app's drawables; getIdentifier returns 0 when no drawable
        // has that name.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        setImageResource(resId);
    }
}

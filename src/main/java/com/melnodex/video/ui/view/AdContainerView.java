package com.melnodex.video.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 横幅广告容器
 */
public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
    }

    /** Shows the banner place. */
    public void tryLoadAd() {
        setVisibility(View.VISIBLE);
    }

    /** Empties the banner place and hides it. */
    public void clearAd() {
        removeAllViews();
        setVisibility(View.GONE);
    }
}

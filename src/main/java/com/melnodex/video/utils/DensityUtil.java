/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.melnodex.video.utils;

import android.content.Context;

public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dp2px(context, dip);
    }
}

/*
 * Stand-in for Umeng analytics (com.umeng.analytics, an analytics service that is not rebuilt):
 * an event goes to the log instead of the service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", eventId + ": " + label);
    }
}

/* Stand-in for the Umeng analytics SDK's set-up (com.umeng.commonsdk), an outside service: init keeps the app key and channel it was given. */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    private UMConfigure() {
    }

    /**
     * Ignores the device type and push secret, which Umeng's SDK uses.
     */
    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    /** The app key of the last init, or null before any. */
    public static synchronized String appKey() {
        return appKey;
    }

    /** The channel of the last init, or null before any. */
    public static synchronized String channel() {
        return channel;
    }
}

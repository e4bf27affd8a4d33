/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt here.
 * init answers through the callback that no ad service is available, so the app runs without ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // Always fails at once, unlike the ByteDance SDK, which can report success.
        callback.fail(-1, "no ad service in this build (stand-in for app " + config.getAppId() + ")");
    }
}

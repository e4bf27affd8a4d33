package com.melnodex.video.settings;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.melnodex.video.config.AppConfig;

public class AdSdkInitializer {
    public static volatile boolean isInitADSdk = false;
    private static volatile boolean initStarted = false;

    /**
     * Returns true only after the SDK has reported success. The first call starts init and returns
     * false, and so does any call while init is pending, so callers must check again later.
     */
    public static boolean initAdSdk(final Context context){
        if (isInitADSdk){
            return true;
        }
        if (initStarted) {
            return false;
        }
        initStarted = true;

        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(AppConfig.V_BANNER_CONF.TT_APP_ID)
                        .useTextureView(false)
                        .appName("\u793a\u4f8b\u5e94\u7528")
                        .titleBarTheme(-1)
                        .allowShowNotify(true)
                        .directDownloadNetworkType(4, 5, 3)
                        .supportMultiProcess(false)
                        .debug(false)
                        .customController(new TTCustomController() {
                            // Location and phone-state use are denied, and no IMEI or OAID is
                            // passed to the SDK.
                            @Override
                            public boolean isCanUseLocation() {
                                return false;
                            }

                            @Override
                            public String getDevImei() {
                                return null;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return false;
                            }

                            @Override
                            public boolean alist() {
                                return false;
                            }

                            @Override
                            public String getDevOaid() {
                                return null;
                            }
                        })
                        .build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        // Set only from the success callback, so true means init finished.
                        isInitADSdk = true;
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // Clearing the flag lets a later call retry init after a failure.
                        initStarted = false;
                    }
                });
        return false;
    }
}

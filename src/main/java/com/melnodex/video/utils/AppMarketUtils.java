package com.melnodex.video.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import lib.base.core.AppContext;
import common.lib.base.util.AppInstallChecker;
import common.base.core.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class AppMarketUtils {
    /**
     * Package names of app stores. openMarketWithFallback probes them with isInstalled, and the
     * one it picks is passed to setPackage so the intent resolves to that store only, with no
     * chooser.
     */
    private static final String OPPO_MARKET = "com.oppo.market";
    private static final String HEYTAP_MARKET = "com.heytap.market";
    private static final String VIVO_MARKET = "com.bbk.appstore";
    private static final String HUAWEI_MARKET = "com.huawei.appmarket";
    private static final String XIAOMI_MARKET = "com.xiaomi.market";
    private static final String LENOVO_MARKET = "com.lenovo.leos.appstore";
    private static final String GIONEE_MARKET = "com.gionee.aora.market";
    private static final String MEIZU_MARKET = "com.meizu.mstore";
    private static final String LETV_MARKET = "com.letv.app.appstore";
    private static final String TENCENT_MARKET = "com.tencent.android.qqdownloader";
    private static final String BAIDU_MARKET = "com.baidu.appsearch";
    private static final String QIHOO_MARKET = "com.qihoo.appstore";
    private static final String WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    private static final String PP_MARKET = "com.pp.assistant";
    private static final String ANZHI_MARKET = "cn.goapk.market";
    private static final String GOOGLE_PLAY_MARKET = "com.android.vending";

    /**
     * 打开手机市场，若无，执行默认操作
     */
    public static boolean openMarketOrFallback(String packageName) {
        // The callback runs only when openMarketWithFallback finds none of its preferred stores.
        // Both of its arguments are null there, and its return value is ignored.
        return openMarketWithFallback(packageName, new Callback<Object>() {
            @Override
            public Object onResult(Object param1, Object param2) {
                AppInstallChecker.openMarket(packageName);
                return null;
            }
        });
    }

    /**
     * Returns true when the store activity was started, the callback ran, or the callback was
     * null. Returns false when anything inside the try throws, including startActivity when the
     * chosen package cannot handle the intent, or the callback itself.
     */
    public static boolean openMarketWithFallback(String packageName, final Callback<Object> callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));

            String marketId = null;
            HashMap<String, String> msg = new HashMap<>();
            boolean hasMarket = true;
            // The manufacturer check comes first: on a device whose Build.MANUFACTURER equals one
            // of these four names, ignoring case, that maker's own store wins if it is installed.
            // Otherwise the later branches test stores in a fixed priority, so a device with both
            // the fifth and seventh candidates installed gets the fifth.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && AppInstallChecker.isInstalled(XIAOMI_MARKET)) {
                marketId = "xiaomi";
                intent.setPackage(XIAOMI_MARKET);
            } else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER) && AppInstallChecker.isInstalled(OPPO_MARKET)) {
                marketId = "oppo";
                intent.setPackage(OPPO_MARKET);
            } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER) && AppInstallChecker.isInstalled(VIVO_MARKET)) {
                marketId = "vivo";
                intent.setPackage(VIVO_MARKET);
            } else if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && AppInstallChecker.isInstalled(HUAWEI_MARKET)) {
                marketId = "huawei";
                intent.setPackage(HUAWEI_MARKET);
            } else if (AppInstallChecker.isInstalled(OPPO_MARKET)) {
                marketId = "oppo";
                intent.setPackage(OPPO_MARKET);
            } else if (AppInstallChecker.isInstalled(HEYTAP_MARKET)) {
                marketId = "oppo10";
                intent.setPackage(HEYTAP_MARKET);
            } else if (AppInstallChecker.isInstalled(VIVO_MARKET)) {
                marketId = "vivo";
                intent.setPackage(VIVO_MARKET);
            } else if (AppInstallChecker.isInstalled(HUAWEI_MARKET)) {
                marketId = "huawei";
                intent.setPackage(HUAWEI_MARKET);
            } else if (AppInstallChecker.isInstalled(XIAOMI_MARKET)) {
                marketId = "xiaomi";
                intent.setPackage(XIAOMI_MARKET);
            } else if (AppInstallChecker.isInstalled(LENOVO_MARKET)) {
                marketId = "lenovo";
                intent.setPackage(LENOVO_MARKET);
            } else if (AppInstallChecker.isInstalled(LETV_MARKET)) {
                marketId = "letv";
                intent.setPackage(LETV_MARKET);
            } else if (AppInstallChecker.isInstalled(GIONEE_MARKET)) {
                marketId = "jinli";
                intent.setPackage(GIONEE_MARKET);
            } else if (AppInstallChecker.isInstalled(MEIZU_MARKET)) {
                marketId = "meizu";
                intent.setPackage(MEIZU_MARKET);
            } else if (AppInstallChecker.isInstalled(TENCENT_MARKET)) {
                marketId = "gdt";
                intent.setPackage(TENCENT_MARKET);
            } else {
                {
                    // No listed store is installed, so hasMarket becomes false; the intent is
                    // never started and control passes to the callback instead.
                    marketId = "others";
                    hasMarket = false;

                    Map<String, String> params = new HashMap<>();
                    params.put("brand", Build.BRAND);

                    Map<String, String> removedParams = new HashMap<>();
                    // Only the first installed store in this secondary list is recorded, and the
                    // final else still sets the key when none of them is found.
                    if (AppInstallChecker.isInstalled(BAIDU_MARKET)) {
                        removedParams.put("market", "baidu");
                    } else if (AppInstallChecker.isInstalled(QIHOO_MARKET)) {
                        removedParams.put("market", "qh360");
                    } else if (AppInstallChecker.isInstalled(WANDOUJIA_MARKET)) {
                        removedParams.put("market", "wdj");
                    } else if (AppInstallChecker.isInstalled(PP_MARKET)) {
                        removedParams.put("market", "pp");
                    } else if (AppInstallChecker.isInstalled(ANZHI_MARKET)) {
                        removedParams.put("market", "anzhi");
                    } else {
                        removedParams.put("market", "other");
                    }
                }
            }
            msg.put("market", marketId);

            // The new-task flag is required when startActivity is called on a context that is not
            // an Activity; without it the launch throws and the method returns false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (hasMarket) {
                AppContext.get().startActivity(intent);
            } else if (callback != null) {
                callback.onResult(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

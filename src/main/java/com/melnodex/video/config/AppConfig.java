/*
 * Keeps app-wide switches in static fields filled from a JSON config. fetchConfig first applies
 * the copy cached in preferences and then requests a fresh one; a received config is cached and
 * applied. If onSuccess gets a null object or the request fails, three fixed hosts are tried in
 * turn until one returns parsable JSON. Each apply can also start a 30-second handler loop that
 * adds played seconds until the stored play time reaches adSkipTime, then notifies
 * onSkipTimeEndListener. shouldShowAd compares the same two values.
 */
package com.melnodex.video.config;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import common.lib.task.thread.ThreadUtil;
import common.base.core.utils.JsonUtils;
import lib.common.core.text.StringUtils;
import common.lib.base.util.PrefUtils;

import com.melnodex.video.http.HttpResult;
import com.melnodex.video.http.HttpUtil;
import com.melnodex.video.request.ApiRequest;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.settings.PrefsHelper;

import org.json.JSONObject;

public class AppConfig {
    /**
     * Preferences key for the raw text of the last config that applied, reused on the next start.
     */
    private static final String CONFIG_JSON_KEY = "DUO_CONFIG_JSON";
    public static TtAdConfig V_BANNER_CONF = new TtAdConfig();
    public static boolean AD_ENABLE = false;
    public static boolean PRAISE_ENABLE = false;
    public static boolean SEND_APP_LIST = false;
    public static int INSTALL_TYPE = 0;
    public static boolean IS_SHOW_BANNER = false;
    public static String DEF_IP_1 = "http://203.0.113.10";
    public static String DEF_IP_2 = "http://203.0.113.11";
    public static String DEF_IP_3 = "http://203.0.113.12";
    /**
     * Required accumulated play time in seconds; with 0, any non-negative play time passes, so
     * shouldShowAd then depends only on AD_ENABLE.
     */
    private static int adSkipTime = 0;
    public static boolean IS_LOCK_VIDEO = false;

    public static int LOCK_VIDEO_INDEX = 0;
    public static boolean VENABLE = false;

    public static void fetchConfig() {
        // The cached config is applied before the request so the fields hold values while the
        // network call is pending.
        String json = PrefUtils.getString(CONFIG_JSON_KEY);
        if (!StringUtils.isEmpty(json)) {
            applyConfigString(json, true);
        }

        ApiRequest request = ApiUrls.getConfig();
        RequestFactory.createJsonRequest().load(request, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // The first callback caches and applies any non-null object it receives.
                    PrefUtils.putString(CONFIG_JSON_KEY, jsonObject.toString());
                    applyConfig(jsonObject, true);
                }
            }
        }, true, new RequestCallbacks.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // applyConfig returns false only for a null object, which sends the request to the
                // fallback hosts instead of caching.
                if (applyConfig(jsonObject, false)) {
                    PrefUtils.putString(CONFIG_JSON_KEY, jsonObject.toString());
                } else {
                    // 尝试备用IP
                    fetchFromDefaultIps();
                }
            }

            @Override
            public void onStart() {

            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult httpResult) {
                // A failed request also falls back to the fixed hosts.
                fetchFromDefaultIps();
            }
        });
    }

    public static boolean shouldShowAd() {
        // Example: with adSkipTime 300, ads show once stored play time reaches 300 seconds, which
        // is ten 30-second ticks.
        return AD_ENABLE
                && (PrefsHelper.getPlayTime() >= AppConfig.adSkipTime);
    }

    /**
     * 内置hardcoded ip以支持备用json 配置地址, 并缓存已经成功解析的配置
     */
    private static void fetchFromDefaultIps() {
            // fetchString is called synchronously inside this task, once per host.
            ThreadUtil.runTask(ThreadUtil.ThreadMode.IMMEDIATELY, new Runnable() {
                @Override
                public void run() {
                    String[] recommendDefaultIps = {AppConfig.DEF_IP_1, AppConfig.DEF_IP_2, AppConfig.DEF_IP_3};
                    // Hosts are tried in order; the first body that parses is applied and cached,
                    // and the loop stops. If all three fail, the fields keep their previous
                    // values.
                    for (int i = 0; i < 3; i++) {
                        ApiRequest apiRequest = ApiUrls.getConfigFromHost(recommendDefaultIps[i]);
                        String jsonString = HttpUtil.fetchString(apiRequest.getUrl());
                        if (applyConfigString(jsonString, false)) {
                            PrefUtils.putString(CONFIG_JSON_KEY, jsonString);
                            return;
                        }
                    }
                }
            });
    }

    /**
     * Empty or unparsable text returns false, so callers cache only text that parsed and applied.
     */
    private static boolean applyConfigString(String jsonString, boolean first) {
        if (StringUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return applyConfig(jsonObject, first);
        } catch (Exception e) {
            return false;
        }
    }
    //累计播放时长达到广告跳过时间时回调
    public interface OnSkipTimeEndListener {
        void onSkipTimeEnd();
    }

    /**
     * Holds a single listener; each set call replaces the previous one, and null disables the
     * callback.
     */
    public static OnSkipTimeEndListener onSkipTimeEndListener;

    public static void setOnSkipTimeEndListener(OnSkipTimeEndListener listener) {
        onSkipTimeEndListener = listener;
    }


    /**
     * Every key that is missing resets its field to the default given here instead of keeping the
     * earlier value. For example, an absent "praise" gives true and an absent "adEnable" gives
     * false. Any non-null object returns true.
     */
    private static boolean applyConfig(JSONObject jsonObject, boolean first) {
        if (jsonObject == null){
            return false;
        }
        AppConfig.AD_ENABLE = (1 == JsonUtils.optInt(jsonObject, "adEnable", 0));
        AppConfig.adSkipTime = JsonUtils.optInt(jsonObject, "ad_skip_time", 0);//ad_skip_time 广告跳过时间
        AppConfig.PRAISE_ENABLE = (1 == JsonUtils.optInt(jsonObject, "praise", 1));
        AppConfig.VENABLE = (1 == JsonUtils.optInt(jsonObject, "venable", 1));
        AppConfig.SEND_APP_LIST = (1 == JsonUtils.optInt(jsonObject, "applist", 0));
        AppConfig.INSTALL_TYPE = JsonUtils.optInt(jsonObject, "installtype", 0);
        AppConfig.IS_SHOW_BANNER = JsonUtils.optBoolean(jsonObject, "showbanner", false);
        JSONObject jsonObject1 = JsonUtils.optJSONObject(jsonObject, "videolock");//动态锁定
        // Both lock fields come from the nested "videolock" object.
        AppConfig.IS_LOCK_VIDEO = (1 == JsonUtils.optInt(jsonObject1, "enable", 0));
        AppConfig.LOCK_VIDEO_INDEX = JsonUtils.optInt(jsonObject1, "skip", 0);

        JSONObject vbanner = JsonUtils.optJSONObject(jsonObject, "vbanner");//短视频banner
        // When "vbanner" is absent, V_BANNER_CONF keeps whatever an earlier parse set.
        if (vbanner != null) {
            AppConfig.V_BANNER_CONF.parse(vbanner);
        }
        if (PrefsHelper.getPlayTime() < adSkipTime) {
            // Clearing pending messages first keeps a single loop running when the config is
            // applied twice, once from the cache and once from the network.
            playTimeHandler.removeCallbacksAndMessages(null);
            playTimeHandler.sendEmptyMessageDelayed(0, 30000);//30s 后累计播放时长
        }
        return true;
    }

    private static Handler playTimeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            //统计使用时长   30s 检查一次
            PrefsHelper.addPlayTime(30);
            long pt = PrefsHelper.getPlayTime();
            if (pt < adSkipTime) {
                playTimeHandler.sendEmptyMessageDelayed(0, 30000);
            } else {
                if (onSkipTimeEndListener!=null){
                    onSkipTimeEndListener.onSkipTimeEnd();
                }
            }
            Log.i("playTime", pt + "秒");
        }
    };
}

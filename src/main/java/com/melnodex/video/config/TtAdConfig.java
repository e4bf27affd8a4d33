/*
 * Extends AdConfig with ad-network flags and ID strings read from the "vbanner" object. Its parse
 * replaces the parent's parse without calling it, so the inherited enabled flag and blacklist are
 * never filled from this JSON.
 */
package com.melnodex.video.config;

import common.base.core.utils.JsonUtils;

import org.json.JSONObject;

public class TtAdConfig extends AdConfig {
    public static String TT_APP_ID = "5050748";
    public static String TT_SPLASH_ID = "887300230";
    public static String TT_INTER_ID = "946968660";
    public static String TT_BANNER_ID = "945055556";

    /**
     * These default to true, but parse sets each to false when its key is missing or not 1.
     */
    public boolean adsEnabled = true;
    public boolean oppoEnabled = true;
    public boolean miEnabled = true;

    public boolean ttEnabled = false;

    @Override
    public void parse(JSONObject info) {
        if (info == null) return;
        adsEnabled = 1 == JsonUtils.optInt(info, "enable", 0);
        oppoEnabled = 1 == JsonUtils.optInt(info, "oppoenable", 0);
        miEnabled = 1 == JsonUtils.optInt(info, "mienable", 0);
        ttEnabled = 1 == JsonUtils.optInt(info, "ttenable", 0);
        // The IDs are static, so parsing any instance changes them for all instances. A missing
        // key keeps the current value.
        TT_APP_ID = JsonUtils.optString(info, "ttappid", TT_APP_ID);
        TT_SPLASH_ID = JsonUtils.optString(info, "ttsplash", TT_SPLASH_ID);
        TT_BANNER_ID = JsonUtils.optString(info, "ttbanner", TT_BANNER_ID);
        TT_INTER_ID = JsonUtils.optString(info, "ttinter", TT_INTER_ID);
    }
}

/*
 * Replaces reads of Wi-Fi connection info, the android_id system setting and the Wi-Fi MAC address
 * with versions that go through PrivacyCache. Each returns a cached value first, then null or an
 * empty string when PrivacyCache reports the item denied, and only otherwise queries the platform
 * and stores the answer. The Lancet @Proxy and @TargetClass annotations bind each method to the
 * named method of the named class, and DuoVideoLib also calls them directly.
 */
package com.melnodex.video;

import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

import org.cocos2dx.javascript.PrivacyCache;

class SystemInfoHooks {

    private SystemInfoHooks() {
    }

    /**
     * Keys passed to PrivacyCache for lookups, stores and denial checks.
     */
    private static final String CACHE_MAC = "getMacAddress";
    private static final String CACHE_ANDROID_ID = "ANDROID_ID";
    private static final String CACHE_CONNECTION_INFO = "getConnectionInfo";

    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    static WifiInfo getCachedWifiInfo(WifiManager mgr) {
        WifiInfo wifiInfo = PrivacyCache.getCache(CACHE_CONNECTION_INFO);
        // 80 秒过期
        if (wifiInfo != null && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < PrivacyCache.GET_DURATION) {
            return wifiInfo;
        }
        if (PrivacyCache.isPrivacyDenied(CACHE_CONNECTION_INFO)) {
            return null;
        } else {
            // The timestamp is stored before the fetch, marking the new entry fresh.
            PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
            wifiInfo = mgr.getConnectionInfo();
            return PrivacyCache.putCache(CACHE_CONNECTION_INFO, wifiInfo);
        }
    }


    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$System", scope = Scope.SELF)
    static String getCachedSystemSetting(ContentResolver resolver, String name) {
        // Only this setting is cached; every other name reads straight through.
        if ("android_id".equalsIgnoreCase(name)) {
            String cache = PrivacyCache.getCache(CACHE_ANDROID_ID);
            if (cache != null) {
                return cache;
            }
            // When hasCache reports an entry but getCache gave null, this returns empty instead of
            // querying again.
            if (PrivacyCache.isPrivacyDenied(CACHE_ANDROID_ID) || PrivacyCache.hasCache(CACHE_ANDROID_ID)) {
                return "";
            } else {
                String android_id = Settings.System.getString(resolver, name);
                return PrivacyCache.putCache(CACHE_ANDROID_ID, android_id);
            }
        } else {
            return Settings.System.getString(resolver, name);
        }
    }

    @Proxy("getMacAddress")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    static String getCachedMacAddress(WifiInfo info) {
        String cachedMac = PrivacyCache.getCache(CACHE_MAC);
        if (cachedMac != null) {
            return cachedMac;
        } else if (PrivacyCache.isPrivacyDenied(CACHE_MAC) || PrivacyCache.hasCache(CACHE_MAC)) {
            return "";
        } else {
            String mac = info.getMacAddress();
            return PrivacyCache.putCache(CACHE_MAC, mac);
        }
    }

}

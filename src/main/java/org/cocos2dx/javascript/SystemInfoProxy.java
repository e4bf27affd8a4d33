/*
 * Wraps three identifier reads with PrivacyCache. Each returns a cached value if one is present,
 * returns an empty result when PrivacyCache reports the read as denied, and otherwise calls the
 * platform API and stores the result. The Lancet @Proxy and @TargetClass annotations name the
 * platform method whose calls each one replaces.
 */
package org.cocos2dx.javascript;

import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SystemInfoProxy {

    private SystemInfoProxy() {
    }

    @Proxy("getConnectionInfo")
    @TargetClass(scope = Scope.SELF, value = "android.net.wifi.WifiManager")
    static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        WifiInfo cached = PrivacyCache.getCache("getConnectionInfo");
        // 缓存 80 秒
        if (null != cached && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < PrivacyCache.GET_DURATION) {
            return cached;
        }
        if (PrivacyCache.isPrivacyDenied("getConnectionInfo")) return null;
        // The timestamp is set before the platform call, so the cache window starts at the
        // request.
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        WifiInfo result = wifiManager.getConnectionInfo();
        return PrivacyCache.putCache("getConnectionInfo", result);
    }

    @Proxy("getString")
    @TargetClass(scope = Scope.SELF, value = "android.provider.Settings$System")
    static String getSettingsString(ContentResolver cr, String name) {
        if ("android_id".equalsIgnoreCase(name)) {
            String cached = PrivacyCache.getCache("ANDROID_ID");
            if (null != cached) return cached;
            // A key that exists but yields null from getCache also returns an empty string,
            // without querying the system again.
            if (PrivacyCache.isPrivacyDenied("ANDROID_ID") || PrivacyCache.hasCache("ANDROID_ID")) {
                return "";
            }
            return PrivacyCache.putCache("ANDROID_ID", Settings.System.getString(cr, name));
        }
        // Any other settings name passes straight through, uncached.
        return Settings.System.getString(cr, name);
    }

    @Proxy("getMacAddress")
    @TargetClass(scope = Scope.SELF, value = "android.net.wifi.WifiInfo")
    static String getMacAddress(WifiInfo wifiInfo) {
        String cached = PrivacyCache.getCache("getMacAddress");
        if (cached != null) return cached;
        if (PrivacyCache.isPrivacyDenied("getMacAddress") || PrivacyCache.hasCache("getMacAddress")) {
            return "";
        }
        String result = wifiInfo.getMacAddress();
        return PrivacyCache.putCache("getMacAddress", result);
    }
}

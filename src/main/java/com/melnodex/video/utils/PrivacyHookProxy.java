/*
 * Lancet proxies that replace app calls to WifiManager.getConnectionInfo,
 * TelephonyManager.getDeviceId and getSubscriberId. Each proxy consults PrivacyCache first, and
 * only queries the system service when no cached value applies and the key is not denied. The
 * Wi-Fi result is reused only within a time window, while the two identifiers are cached without
 * expiry.
 */
package com.melnodex.video.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

import org.cocos2dx.javascript.PrivacyCache;

class PrivacyHookProxy {

    private PrivacyHookProxy() {

    }

    /**
     * Scope.SELF limits the rewrite to calls whose target class is exactly WifiManager.
     */
    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    static WifiInfo getConnectionInfoProxy(WifiManager wm) {
        WifiInfo cached = PrivacyCache.getCache("getConnectionInfo");
        // A cached value is reused only while fewer than GET_DURATION milliseconds have passed
        // since the stored timestamp, which is a shared static in PrivacyCache.
        if (cached != null && (System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime) < PrivacyCache.GET_DURATION) {
            return cached;
        }

        // When the key is denied, this returns null without calling the system service.
        if (PrivacyCache.isPrivacyDenied("getConnectionInfo")) {
            return null;
        }

        // The timestamp is stored before the real query, so the window for later calls starts
        // here.
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();

        return PrivacyCache.putCache("getConnectionInfo", wm.getConnectionInfo());
    }



    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getDeviceIdProxy(TelephonyManager telephonyManager) {
        String cached = PrivacyCache.getCache("getDeviceId");
        if (cached != null) {
            return cached;
        }

        // Denial yields an empty string rather than null. When hasCache is true for the key even
        // though getCache gave null, the manager is not queried again.
        if (PrivacyCache.isPrivacyDenied("getDeviceId") || PrivacyCache.hasCache("getDeviceId")) {
            return "";
        }

        return PrivacyCache.putCache("getDeviceId", telephonyManager.getDeviceId());
    }

    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getSubscriberIdProxy(TelephonyManager telephonyManager) {
        String cached = PrivacyCache.getCache("getSubscriberId");
        if (cached != null) {
            return cached;
        }

        if (PrivacyCache.isPrivacyDenied("getSubscriberId") || PrivacyCache.hasCache("getSubscriberId")) {
            return "";
        }

        return PrivacyCache.putCache("getSubscriberId", telephonyManager.getSubscriberId());
    }

}

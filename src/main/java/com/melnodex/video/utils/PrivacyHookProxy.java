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

    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    static WifiInfo getConnectionInfoProxy(WifiManager wm) {
        WifiInfo getConnectionInfo = (WifiInfo) PrivacyCache.getCache("getConnectionInfo");
        if (getConnectionInfo != null && (System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime) < 80 * 1000) {
            return getConnectionInfo;
        }

        if (PrivacyCache.isPrivacyDenied("getConnectionInfo")) {
            return null;
        }

        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();

        return PrivacyCache.putCache("getConnectionInfo", wm.getConnectionInfo());
    }



    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getDeviceIdProxy(TelephonyManager telephonyManager) {
        String getDeviceIdCache = (String) PrivacyCache.getCache("getDeviceId");
        if (getDeviceIdCache != null) {
            return getDeviceIdCache;
        }

        if (PrivacyCache.isPrivacyDenied("getDeviceId") || PrivacyCache.hasCache("getDeviceId")) {
            return "";
        }

        return PrivacyCache.putCache("getDeviceId", telephonyManager.getDeviceId());
    }

    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getSubscriberIdProxy(TelephonyManager telephonyManager) {
        String getSubscriberId = (String) PrivacyCache.getCache("getSubscriberId");
        if (getSubscriberId != null) {
            return getSubscriberId;
        }

        if (PrivacyCache.isPrivacyDenied("getSubscriberId") || PrivacyCache.hasCache("getSubscriberId")) {
            return "";
        }

        return PrivacyCache.putCache("getSubscriberId", telephonyManager.getSubscriberId());
    }

}

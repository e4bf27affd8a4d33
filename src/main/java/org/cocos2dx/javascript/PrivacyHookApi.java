/*
 * Intercepts calls to Android and Java APIs that expose device identifiers, network, location,
 * task, sensor and installed-app data, and routes each one through PrivacyCache. Each Lancet
 * @Proxy method replaces calls to the named method on its @TargetClass, and Origin.call() runs the
 * intercepted call with its original arguments. Most hooks follow one order: return the cached
 * value if PrivacyCache has one, else return an empty fallback if the key is denied or already
 * recorded, else call the original and store its result under a string key. getConnectionInfo uses
 * a time window instead, requestLocationUpdates and the installed-app hooks only log and never
 * call the original, and the Settings hooks pass through every name except android_id.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.telephony.CellInfo;

import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * Holds no fields of its own; all state lives in PrivacyCache under string keys, so any two hooks
 * that used the same key would share one stored value.
 */
public class PrivacyHookApi {

    /**
     * The cache is read before the denial check, so a value stored before the key was denied keeps
     * being returned. The hasCache check means that once a key is recorded, a null from getCache
     * yields "" instead of another call to the original.
     */
    @Proxy("getImei")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getImei() {
        String result = PrivacyCache.getCache("getImei");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getImei") || PrivacyCache.hasCache("getImei")) {
            return "";
        }
        // Whatever the original returns, null included, is stored, and the cast matches the String
        // return of the intercepted method.
        result = (String)Origin.call();
        PrivacyCache.putCache("getImei", result);
        return result;
    }

    /**
     * Proxies the getImei(int) overload. The slot is appended to the key, e.g. slot 1 gives
     * "getImei21", so each slot is cached apart from the others and from the plain "getImei" key.
     */
    @Proxy("getImei")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSecondImei(int slotIndex) {
        String result = PrivacyCache.getCache("getImei2" + slotIndex);
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getImei2" + slotIndex) || PrivacyCache.hasCache("getImei2" + slotIndex)) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getImei2" + slotIndex, result);
        return result;
    }

    /**
     * A denied or recorded-but-empty key returns "" rather than null, so callers that test only
     * for null see a non-null empty identifier.
     */
    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getDeviceId() {
        String result = PrivacyCache.getCache("getDeviceId");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getDeviceId") || PrivacyCache.hasCache("getDeviceId")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getDeviceId", result);
        return result;
    }

    /**
     * Slot 0 gives the key "getDeviceId20", kept separate from the no-argument "getDeviceId"
     * entry.
     */
    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSecondDeviceId(int slotIndex) {
        String result = PrivacyCache.getCache("getDeviceId2" + slotIndex);
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getDeviceId2" + slotIndex) || PrivacyCache.hasCache("getDeviceId2" + slotIndex)) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getDeviceId2" + slotIndex, result);
        return result;
    }

    /**
     * Same cache, deny, then call order as the other string hooks, under the key
     * "getSubscriberId".
     */
    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSubscriberId() {
        String result = PrivacyCache.getCache("getSubscriberId");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getSubscriberId") || PrivacyCache.hasCache("getSubscriberId")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getSubscriberId", result);
        return result;
    }

    /**
     * The key carries the slot, e.g. slot 1 gives "getSubscriberId21".
     */
    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSecondSubscriberId(int slotIndex) {
        String result = PrivacyCache.getCache("getSubscriberId2" + slotIndex);
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getSubscriberId2" + slotIndex) || PrivacyCache.hasCache("getSubscriberId2" + slotIndex)) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getSubscriberId2" + slotIndex, result);
        return result;
    }

    /**
     * Follows the shared pattern; only the first successful lookup reaches the original, and later
     * calls get the stored serial.
     */
    @Proxy("getSimSerialNumber")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSimSerialNumber() {
        String result = PrivacyCache.getCache("getSimSerialNumber");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getSimSerialNumber") || PrivacyCache.hasCache("getSimSerialNumber")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getSimSerialNumber", result);
        return result;
    }

    /**
     * Makes the same three decisions in nested form: the cached value first, then the original
     * only when the key is neither denied nor recorded, otherwise "".
     */
    @Proxy("getMacAddress")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getMacAddress() {
        String result = PrivacyCache.getCache("getMacAddress");
        if (result != null) {
            return result;
        } else {
            if (!PrivacyCache.isPrivacyDenied("getMacAddress") && !PrivacyCache.hasCache("getMacAddress")) {
                result = (String)Origin.call();
                PrivacyCache.putCache("getMacAddress", result);
                return result;
            } else {
                return "";
            }
        }
    }

    /**
     * The key does not depend on which network is connected, so after the first stored value every
     * later call returns that same SSID, even on another network, unless PrivacyCache drops the
     * entry.
     */
    @Proxy("getSSID")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getSSID() {
        String result = PrivacyCache.getCache("getSSID");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getSSID") || PrivacyCache.hasCache("getSSID")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getSSID", result);
        return result;
    }

    /**
     * Same fixed-key behaviour as getSSID, so the first stored access point address is reused.
     */
    @Proxy("getBSSID")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getBSSID() {
        String result = PrivacyCache.getCache("getBSSID");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getBSSID") || PrivacyCache.hasCache("getBSSID")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("getBSSID", result);
        return result;
    }

    /**
     * Unlike the other hooks there is no hasCache check and denial returns null, so once the
     * window has passed the original is called again. The window start is the single static
     * sGetConnectionInfoTime in PrivacyCache.
     */
    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public WifiInfo getConnectionInfo() {
        WifiInfo result = PrivacyCache.getCache("getConnectionInfo");
        // a cached value is reused only for 80 seconds
        if (result != null && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < PrivacyCache.GET_DURATION) {
            return result;
        } else if (PrivacyCache.isPrivacyDenied("getConnectionInfo")) {
            return null;
        } else {
            // The timestamp is set before the original runs. Example: a fetch at t=1000 ms is
            // reused while now-1000 < GET_DURATION; the first later call refetches and restarts
            // the window. A null result is stored but fails the non-null test, so the next call
            // goes back to the original.
            PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
            result = (WifiInfo)Origin.call();
            PrivacyCache.putCache("getConnectionInfo", result);
            return result;
        }
    }

    /**
     * The fallback from Collections.emptyList() is immutable, so a caller that adds to the
     * returned list gets UnsupportedOperationException.
     */
    @Proxy("getScanResults")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public List<ScanResult> getScanResults() {
        List<ScanResult> result = PrivacyCache.getListCache("getScanResults");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getScanResults") || PrivacyCache.hasCache("getScanResults")) {
            return Collections.emptyList();
        }
        result = (List<ScanResult>)Origin.call();
        PrivacyCache.putCache("getScanResults", result);
        return result;
    }

    @Proxy("getConfiguredNetworks")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> result = PrivacyCache.getCache("getConfiguredNetworks");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getConfiguredNetworks") || PrivacyCache.hasCache("getConfiguredNetworks")) {
            return Collections.emptyList();
        }
        result = (List<WifiConfiguration>)Origin.call();
        PrivacyCache.putCache("getConfiguredNetworks", result);
        return result;
    }

    /**
     * The key ignores i and n, so the first stored list is returned for any later arguments,
     * whatever count they ask for.
     */
    @Proxy("getRecentTasks")
    @TargetClass(value = "android.app.ActivityManager", scope = Scope.SELF)
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int i, int n) {
        List<ActivityManager.RecentTaskInfo> result = PrivacyCache.getListCache("getRecentTasks");
        if (result != null) {
            return result;
        }else if (PrivacyCache.isPrivacyDenied("getRecentTasks") || PrivacyCache.hasCache("getRecentTasks")) {
            return Collections.emptyList();
        }
        result = (List<ActivityManager.RecentTaskInfo>)Origin.call();
        PrivacyCache.putCache("getRecentTasks", result);
        return result;
    }

    /**
     * maxNum is not part of the key, so a later call with a larger maxNum still gets the list
     * stored by the first call.
     */
    @Proxy("getRunningTasks")
    @TargetClass(value = "android.app.ActivityManager", scope = Scope.SELF)
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> result = PrivacyCache.getListCache("getRunningTasks");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getRunningTasks") || PrivacyCache.hasCache("getRunningTasks")) {
            return Collections.emptyList();
        }
        result = (List<ActivityManager.RunningTaskInfo>)Origin.call();
        PrivacyCache.putCache("getRunningTasks", result);
        return result;
    }

    /**
     * Follows the list pattern: cached list, then an immutable empty list when denied or recorded,
     * else one call to the original.
     */
    @Proxy("getRunningAppProcesses")
    @TargetClass(value = "android.app.ActivityManager", scope = Scope.SELF)
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> result = PrivacyCache.getListCache("getRunningAppProcesses");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getRunningAppProcesses") || PrivacyCache.hasCache("getRunningAppProcesses")) {
            return Collections.emptyList();
        }
        result = (List<ActivityManager.RunningAppProcessInfo>)Origin.call();
        PrivacyCache.putCache("getRunningAppProcesses", result);
        return result;
    }

    /**
     * Cell information is stored once under a fixed key, so later calls see the first snapshot
     * rather than fresh readings.
     */
    @Proxy("getAllCellInfo")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public List<CellInfo> getAllCellInfo() {
        List<CellInfo> result = PrivacyCache.getListCache("getAllCellInfo");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getAllCellInfo") || PrivacyCache.hasCache("getAllCellInfo")) {
            return Collections.emptyList();
        }
        result = (List<CellInfo>)Origin.call();
        PrivacyCache.putCache("getAllCellInfo", result);
        return result;
    }

    /**
     * The provider is part of the key, e.g. "gps" gives "getLastKnownLocationgps" and a null
     * provider gives "getLastKnownLocationnull"; denial returns null, which callers must already
     * handle for this method.
     */
    @Proxy("getLastKnownLocation")
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    public Location getLastKnownLocation(String provider) {
        Location result = PrivacyCache.getCache("getLastKnownLocation" + provider);
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getLastKnownLocation" + provider) || PrivacyCache.hasCache("getLastKnownLocation" + provider)) {
            return null;
        }
        result = (Location)Origin.call();
        PrivacyCache.putCache("getLastKnownLocation" + provider, result);
        return result;
    }

    /**
     * Only logs; the original is never called, so the listener never receives updates and every
     * argument is ignored.
     */
    @Proxy("requestLocationUpdates")
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    public void requestLocationUpdates(String s, long n, float n2, LocationListener locationListener) {
        PrivacyCache.logMessage("requestLocationUpdates");
    }

    /**
     * The key does not name the interface, so the address stored from the first NetworkInterface
     * queried is returned for every interface. The fallback is a zero-length array, not null, and
     * the throws clause keeps the intercepted signature.
     */
    @Proxy("getHardwareAddress")
    @TargetClass(value = "java.net.NetworkInterface", scope = Scope.SELF)
    public byte[] getHardwareAddress() throws SocketException {
        byte[] result = PrivacyCache.getCache("getHardwareAddress");
        if (result != null) {
            return result;
        } else if (PrivacyCache.isPrivacyDenied("getHardwareAddress") || PrivacyCache.hasCache("getHardwareAddress")) {
            return new byte[0];
        } else {
            result = (byte[])Origin.call();
            PrivacyCache.putCache("getHardwareAddress", result);
            return result;
        }
    }

    /**
     * Static because the intercepted Settings.Secure.getString is static. Any name other than
     * android_id, compared ignoring case, goes straight to the original and is never cached.
     */
    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    public static String getSecureAndroidId(ContentResolver resolver, String name) {
        if (!"android_id".equalsIgnoreCase(name)) {
            return (String)Origin.call();
        }
        // Secure lookups use "ANDROID_ID2" while the Settings.System hook uses "ANDROID_ID", so
        // the two sources are cached and denied separately.
        String result = PrivacyCache.getCache("ANDROID_ID2");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("ANDROID_ID2") || PrivacyCache.hasCache("ANDROID_ID2")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("ANDROID_ID2", result);
        return result;
    }

    /**
     * Mirrors the Secure hook for Settings.System.getString, passing every other name through
     * uncached.
     */
    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$System", scope = Scope.SELF)
    public static String getSystemAndroidId(ContentResolver resolver, String name) {
        if (!"android_id".equalsIgnoreCase(name)) {
            return (String)Origin.call();
        }
        String result = PrivacyCache.getCache("ANDROID_ID");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("ANDROID_ID") || PrivacyCache.hasCache("ANDROID_ID")) {
            return "";
        }
        result = (String)Origin.call();
        PrivacyCache.putCache("ANDROID_ID", result);
        return result;
    }

    /**
     * Denied or recorded keys return null, so callers must handle a missing DhcpInfo.
     */
    @Proxy("getDhcpInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public DhcpInfo getDhcpInfo() {
        DhcpInfo result = PrivacyCache.getCache("getDhcpInfo");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getDhcpInfo") || PrivacyCache.hasCache("getDhcpInfo")) {
            return null;
        }
        result = (DhcpInfo)Origin.call();
        PrivacyCache.putCache("getDhcpInfo", result);
        return result;
    }

    /**
     * The sensor type is part of the key, e.g. Sensor.TYPE_ALL (-1) gives "getSensorList-1", so
     * each type is cached on its own.
     */
    @Proxy("getSensorList")
    @TargetClass(value = "android.hardware.SensorManager", scope = Scope.SELF)
    public List<Sensor> getSensorList(int sensorType) {
        List<Sensor> result = PrivacyCache.getListCache("getSensorList" + sensorType);
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isPrivacyDenied("getSensorList" + sensorType) || PrivacyCache.hasCache("getSensorList" + sensorType)) {
            return Collections.emptyList();
        }
        result = (List<Sensor>)Origin.call();
        PrivacyCache.putCache("getSensorList" + sensorType, result);
        return result;
    }

    /**
     * Always logs and returns an immutable empty list; flags are ignored and the original is never
     * called.
     */
    @Proxy("getInstalledPackages")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<PackageInfo> getInstalledPackages(int flags) {
        PrivacyCache.logMessage("getInstalledPackages");
        return Collections.emptyList();
    }

    /**
     * Same as getInstalledPackages: logs, ignores flags and userId, and returns an immutable empty
     * list.
     */
    @Proxy("getInstalledPackagesAsUser")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        PrivacyCache.logMessage("getInstalledPackagesAsUser");
        return Collections.emptyList();
    }

    /**
     * Logs and returns an immutable empty list without consulting PrivacyCache or the original.
     */
    @Proxy("getInstalledApplications")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        PrivacyCache.logMessage("getInstalledApplications");
        return Collections.emptyList();
    }

    /**
     * Logs and returns an immutable empty list, ignoring flags and userId.
     */
    @Proxy("getInstalledApplicationsAsUser")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        PrivacyCache.logMessage("getInstalledApplicationsAsUser");
        return Collections.emptyList();
    }

}

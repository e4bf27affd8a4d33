/*
 * Holds device and app facts in public static fields, filled by init and read across the app. init
 * stores the Context, reads the Android ID through SystemInfoProxy, takes the version and channel
 * from the package manager, flags preinstalled builds and probes the system name. getMacAddress
 * and initScreenMetrics fill their own fields lazily, on first use.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import lib.common.core.text.StringUtils;

public class DeviceInfo {
    public static String MAC_ADDR;
    private static final String ID_SUFFIX = ".id";
    private static final String LOG_TAG = "AppContext";

    private static boolean sInitialized = false;
    public static String SYSTEM_NAME = "unknown";
    public static boolean IS_DEBUG = false;
    public static String UMENG_CHANNEL = "sample";
    public static String VERSION_NAME;
    public static String VERSION_CODE;
    public static int VERSION;
    public static String DEVICE_ID;
    public static String ANDROID_ID;
    public static String CLIENT_NET_IP = null;
    public static String INSTALL_SOURCE;
    /**
     * Replaced on every init call, even when the rest is already initialized.
     */
    public static Context CONTEXT = null;
    public static boolean BUILD_IN = false;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static float DENSITY = 0.0f;
    public static int DENSITY_DPI = 0;

    public static String getString(int id) {
        return CONTEXT != null ? CONTEXT.getString(id) : "";
    }

    public static String getMacAddress() {
        if (MAC_ADDR == null) {
            WifiManager wifiManager;
            if (CONTEXT != null && (wifiManager = (WifiManager) CONTEXT.getSystemService(Context.WIFI_SERVICE)) != null) {
                // If the proxy returns an empty string, MAC_ADDR keeps that empty string and the
                // placeholder below does not apply.
                MAC_ADDR = SystemInfoProxy.getMacAddress(SystemInfoProxy.getConnectionInfo(wifiManager));
            }
            if (MAC_ADDR == null) {
                // Once set, the placeholder stays, because later calls skip the lookup whenever
                // MAC_ADDR is non-null.
                MAC_ADDR = "MAC_ADDR_UNAVAILABLE";
            }
        }
        return MAC_ADDR;
    }

    public static boolean init(Context context) {
        CONTEXT = context;
        if (sInitialized) {
            return true;
        }
        try {
            // The proxy may return an empty string; the empty check below then falls back to
            // DEVICE_ID, which init itself never sets.
            ANDROID_ID = SystemInfoProxy.getSettingsString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        try {
            if (StringUtils.isEmpty(ANDROID_ID)) {
                ANDROID_ID = DEVICE_ID;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // VERSION_CODE holds the version name string and VERSION holds the integer code;
            // VERSION_NAME is the fixed prefix followed by the version name.
            VERSION_CODE = packageInfo.versionName;
            VERSION = packageInfo.versionCode;
            VERSION_NAME = "ddgame_carbrand_" + VERSION_CODE;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.get("UMENG_CHANNEL") != null) {
                    UMENG_CHANNEL = applicationInfo.metaData.get("UMENG_CHANNEL").toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Example: version name 1.2 and channel xyz give the prefix, then 1.2, then _xyz; with
            // no meta-data entry the default channel sample is used.
            INSTALL_SOURCE = VERSION_NAME + "_" + UMENG_CHANNEL;
            IS_DEBUG = false;
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // Only ever set to true here, never reset.
                BUILD_IN = true;
            }
            detectSystemName();
            sInitialized = true;
            return true;

        } catch (Exception e) {
            // Any failure returns false and leaves sInitialized false, so a later call tries
            // again.
            return false;
        }

    }

    public static void initScreenMetrics(Activity activity) {
        try {
            // Metrics are read only while any of the four values is still 0, so the first
            // successful call fixes them.
            if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0.0f || DENSITY_DPI == 0) {

                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                WIDTH = dm.widthPixels;
                HEIGHT = dm.heightPixels;
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private static void detectSystemName() {
        PackageManager pm = CONTEXT.getPackageManager();
        PackageInfo miuiPkg = null;
        try {
            miuiPkg = pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
          // When the package is not found, SYSTEM_NAME becomes an empty string, replacing the
          // unknown default.
          SYSTEM_NAME = "";
        }
        if (miuiPkg != null) {
            SYSTEM_NAME = "miui";
        }
    }
}

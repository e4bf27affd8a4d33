/*
 * Holds process-wide app state in static fields and fills it once per process. init records the
 * context, opens log files, reads the ANDROID_ID setting, package version and manifest meta-data,
 * checks install flags, calls AppConfig.fetchConfig and finally opens the greenDAO session.
 * initUIPart later fills the screen metrics from an Activity, and getMacAddr reads the Wi-Fi MAC
 * lazily, so both rely on init or an Activity being available. Device identifiers are read through
 * SystemInfoHooks, which may hand back cached or empty values.
 */
package com.melnodex.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import app.zip.PathUtils;
import common.lib.base.log.Logger;
import lib.common.core.text.StringUtils;

import com.melnodex.video.config.AppConfig;
import com.melnodex.video.db.greendao.DaoMaster;
import com.melnodex.video.db.greendao.DaoSession;
import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.utils.ImageLoaderHelper;

import org.greenrobot.greendao.database.Database;

public class DuoVideoLib {

    private static final String TAG = "AppContext";

    private static final String DEVICE_ID_FILENAME = ".id";

    /**
     * Set only after the whole try block in init succeeds, so a failed init leaves it false and
     * the next call runs setup again.
     */
    private static boolean inited = false;

    /**
     * Replaced on every init call, even after the first success.
     */
    public static Context CONTEXT = null;

    /**
     * Zero means not measured yet; initUIPart measures when any of the four is zero.
     */
    public static float DENSITY = 0;
    public static int DENSITY_DPI = 0;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;

    public static String SYSTEM_NAME = "unknown";

    public static String PACKAGE_NAME;

    public static int VERSION;

    public static String VERSION_NAME;

    public static String VERSION_CODE;

    public static String DEVICE_ID; // 可能为空

    public static String MAC_ADDR;

    public static String ANDROID_ID;

    public static String CLIENT_NET_IP;

    public static String INSTALL_SOURCE;

    /**
     * This default is kept when the manifest meta-data has no UMENG_CHANNEL entry.
     */
    public static String UMENG_CHANNEL = "melnodex";

    public static String UMENG_KEY = "";  // 友盟的Key

    /**
     * Set to true in init when the package carries a system flag; nothing shown resets it.
     */
    public static boolean BUILD_IN = false;

    public static boolean IS_DEBUG = false;


    /**
     * Created by initGreenDao after the first successful init; null until then.
     */
    public static DaoMaster mDaoMaster;
    public static DaoSession mDaoSession;

    /**
     * Looks up a package by the fixed name in the call; if found, SYSTEM_NAME becomes that name,
     * otherwise NameNotFoundException sets it to an empty string in place of the "unknown"
     * default.
     */
    private static void detectSystemName() {
        PackageManager pm = CONTEXT.getPackageManager();
        PackageInfo info = null;
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its
            // data.
            info = pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            SYSTEM_NAME = "";
            info = null;
        }
        if (info != null) {
            SYSTEM_NAME = "miui";
        }
    }

    /**
     * After the first call this returns the stored value; the first call reads through
     * SystemInfoHooks and stores the sentinel when the result is null, including when CONTEXT is
     * still null, so later calls never retry.
     */
    public static String getMacAddr() {
        if (null == MAC_ADDR) {
            if (null != CONTEXT) {
                WifiManager wifi_mgr = (WifiManager) CONTEXT
                        .getSystemService(Context.WIFI_SERVICE);
                if (null != wifi_mgr) {
                    MAC_ADDR = SystemInfoHooks.getCachedMacAddress(SystemInfoHooks.getCachedWifiInfo(wifi_mgr));
                }
            }
            if (null == MAC_ADDR) {
                MAC_ADDR = "MAC_ADDR_UNAVAILABLE";
            }
        }
        return MAC_ADDR;
    }

    /**
     * Returns an empty string instead of failing when init has not set CONTEXT.
     */
    public static String getString(int resId) {
        if (null != CONTEXT) {
            return CONTEXT.getString(resId);
        }
        return "";
    }

    /**
     * Returns true if already initialised or setup succeeds, false if any step in the try throws;
     * the image loader and CONTEXT are refreshed on every call, before the inited check.
     */
    public static boolean init(Context context) {
        ImageLoaderHelper.initImageLoader(context);
        CONTEXT = context;
        if (inited) {
            return true;
        }
        try {
            final PackageManager pm = context.getPackageManager();

            PACKAGE_NAME = context.getPackageName();

            // The base directory must be set before the log paths below are built from
            // ConfigStrings.getDir.
            ConfigStrings.initBaseDir();

            Logger.openLogFile(false, PathUtils.join(ConfigStrings.getDir(ConfigStrings.DIR_LOG), "debug.log"));
            Logger.openTraceFile(false, PathUtils.join(ConfigStrings.getDir(ConfigStrings.DIR_LOG), "trace.log"));

            Logger.getInstance().setLevel(Log.VERBOSE);


            // Exceptions here are ignored so a missing or denied ANDROID_ID does not abort init.
            try {
                ANDROID_ID = SystemInfoHooks.getCachedSystemSetting(context
                        .getContentResolver(), Settings.System.ANDROID_ID);

            } catch (Exception igno) {
            }

            // Falls back to DEVICE_ID when the setting came back null or empty.
            if (StringUtils.isEmpty(ANDROID_ID)) {
                ANDROID_ID = DEVICE_ID;
            }

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    PACKAGE_NAME, 0);

            VERSION_CODE = info.versionName; // 版本名
            VERSION = info.versionCode; // 版本号
            // For example, package "pkg" with version name "1.2" gives "pkg_1.2".
            VERSION_NAME = PACKAGE_NAME + "_" + VERSION_CODE;

            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    if (appInfo.metaData.get("UMENG_CHANNEL") != null) {
                        UMENG_CHANNEL = appInfo.metaData.get("UMENG_CHANNEL").toString();
                    }
                    UMENG_KEY = appInfo.metaData.get("UMENG_APPKEY").toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            // With no UMENG_CHANNEL meta-data this gives, for example, "pkg_1.2_melnodex".
            INSTALL_SOURCE = VERSION_NAME + "_" + UMENG_CHANNEL;

            IS_DEBUG = false;
            // Either flag marks a preinstalled app or an update of one.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                BUILD_IN = true;
            }

            detectSystemName();

            AppConfig.fetchConfig();

        } catch (Exception igno) {
            return false;
        }
        // initGreenDao runs after inited is set and outside the try, so an exception from it
        // propagates to the caller.
        inited = true;

        initGreenDao();
        return true;
    }

    private static void initGreenDao() {
        // On a schema version change this only creates tables that do not exist yet (ifNotExists
        // is true); existing tables and rows stay unchanged.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(CONTEXT, "video-db", null) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                DaoMaster.createAllTables(db, true);
            }
        };
        // Opens or creates the "video-db" file, running onCreate or onUpgrade as needed.
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public static void initUIPart(Activity activity) {
        try {
            // Measures only while any metric is still zero, so after one success later calls do
            // nothing.
            if ((WIDTH == 0) || (HEIGHT == 0) || (DENSITY == 0f) || DENSITY_DPI == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                Display disp = activity.getWindowManager()
                        .getDefaultDisplay();
                disp.getMetrics(dm);
                WIDTH = dm.widthPixels;
                HEIGHT = dm.heightPixels;
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
            }
        } catch (Exception igno) {
            // Failures are printed and swallowed, leaving any unmeasured metric at zero for a
            // later call.
            System.out.println(igno);
        }
    }
}

/*
 * Application class that sets up process-wide state: a static instance and main-thread handles,
 * privacy-gated SDK and analytics setup, a lifecycle watcher that can show an interstitial ad when
 * the game screen returns, and a timer that opens the lock screen. onCreate calls initUmeng only
 * if the privacy policy was already accepted. initUmeng chains third-party init, analytics,
 * optional ad SDK init and scheduleLockScreen. The lifecycle callbacks share mActivityCount,
 * mIsForeground and mLastBackgroundTime; registerLifecycleCallbacks also sets the timestamp.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.melnodex.child.story.parent.LockActivity;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.PkgListLoader;
import com.melnodex.child.story.util.TimeLimitPrefs;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.settings.AdSdkInitializer;
import com.melnodex.video.settings.PrefsHelper;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;

import lib.base.channel.ChannelHelper;
import lib.base.core.AppContext;
import lib.base.core.ThreadInfoProvider;

public class App extends MultiDexApplication {

    private static final String SEND_APP_LIST = "send_app_list";

    private static App sInstance;
    /**
     * Both values are captured when the class first loads, so they belong to the thread that loads
     * App; a Handler built with no argument needs that thread to have a Looper.
     */
    private static Handler sMainHandler = new Handler();
    private static long sMainThreadId = Thread.currentThread().getId();
    private Handler mLockHandler;
    private static boolean sInitialized = false;

    private HashMap<String, Object> mExtras = new HashMap<String, Object>();

    public boolean mBooted = false;
    /**
     * Counts activities that have started and not yet stopped; when it drops to 0 the app counts
     * as being in the background.
     */
    private int mActivityCount = 0;
    private boolean mIsForeground = true;  // App 初始启动时默认前台
    private long mLastBackgroundTime = 0;

    public static App getInstance() {
        return sInstance;
    }

    public static App getApplicationInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static long getMainThreadId() {
        return sMainThreadId;
    }

    /**
     * 注册 Activity 生命周期回调，用于检测前后台切换
     */
    private void registerLifecycleCallbacks() {
        // The 3-minute gap is measured from this moment. It is reset only when the gap has elapsed
        // on a return to the foreground, not when the app goes to the background.
        mLastBackgroundTime = System.currentTimeMillis();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;
                if (!mIsForeground) {
                    // 从后台回到前台
                    mIsForeground = true;
                    long now = System.currentTimeMillis();
                    // Example: registered at minute 0, backgrounded at minute 1, back at minute 2
                    // gives a 2-minute gap, so nothing happens; back at minute 4 instead gives a
                    // 4-minute gap, so an ad shows if the returning activity is AppActivity.
                    if (now - mLastBackgroundTime >= 3 * 60 * 1000) {
                        // 距上次记录时间超过 3 分钟，如果是游戏主界面则展示插屏广告
                        if (activity instanceof AppActivity) {
                            NativeInteraction.showInterAD();
                        }
                        // The timestamp resets whenever the gap has elapsed, even when the
                        // activity is not AppActivity and no ad was shown.
                        mLastBackgroundTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
                if (mActivityCount == 0) {
                    // 所有 Activity 都停止了，进入后台
                    mIsForeground = false;
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files at the earliest application hook, before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 预加载 AsyncTask
        preloadAsyncTask();
        // sInstance has to be set before initUmeng runs, because initUmeng passes getInstance() to
        // UMConfigure.
        sInstance = this;
        // 初始化 PrefsHelper 的上下文
        PrefsHelper.setContext(this);
        // Without prior consent, no SDK or analytics init happens here and the lock timer is not
        // scheduled; initUmeng is public and can be called later.
        if (PrefsHelper.isPrivacyPolicyAdmitted()) {
            PrivacyCache.setPrivacyAgreed(true);
            initUmeng();
        }
        // 注册前后台切换监听，用于回到前台时展示插屏广告
        registerLifecycleCallbacks();
    }



    /**
     * 预加载 AsyncTask 类
     */
    private void preloadAsyncTask() {
        try {
            // Forces the class to load and initialize now; any Throwable is ignored so startup
            // carries on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private void initThirdPartySdks() {
        // Hands the shared library the main-thread id and handler held in this class's static
        // fields.
        AppContext.init(this, new ThreadInfoProvider() {
            @Override
            public long getMainThreadId() {
                return sMainThreadId;
            }

            @Override
            public Handler getMainHandler() {
                return sMainHandler;
            }
        });
        DuoVideoLib.init(this);
    }

    public static void markInitialized() {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    private boolean isAppInForeground() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String myPkg = getPackageName();

        // Any lookup that yields nothing (no service, no package name, an empty task list, no top
        // activity) is treated as not being in the foreground.
        if (am == null || myPkg == null) return false;

        List<ActivityManager.RunningTaskInfo> tasks =
            ActivityManagerProxy.getRunningTasks(am, 1);
        if (tasks == null || tasks.size() == 0) return false;

        ComponentName top = tasks.get(0).topActivity;
        if (top == null) return false;

        return myPkg.equals(top.getPackageName());
    }



    public boolean isPrivacyAgreed() {
        // Returns whatever initAdSdk returns, so each call also runs that initialization.
        return AdSdkInitializer.initAdSdk(this);
    }

    public void initUmeng() {
        initThirdPartySdks();
        // Example: channel "abc" registers analytics under "abc_v2"; a null or empty channel falls
        // back to DuoVideoLib.UMENG_CHANNEL.
        final String channel = ChannelHelper.getInstance().getChannel(this, PkgListLoader.loadPackageList());
        if (!TextUtils.isEmpty(channel)) {

            UMConfigure.init(getInstance(), DuoVideoLib.UMENG_KEY, channel + "_v2", UMConfigure.DEVICE_TYPE_PHONE, null);
        } else {
            UMConfigure.init(getInstance(), DuoVideoLib.UMENG_KEY, DuoVideoLib.UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        if (AppConfig.shouldShowAd()) {
            AdSdkInitializer.initAdSdk(this);
        }
        scheduleLockScreen();

    }

    public void scheduleLockScreen() {
        // Clearing pending messages first means repeated calls keep only the latest lock timer.
        if (mLockHandler != null) {
            mLockHandler.removeCallbacksAndMessages(null);
        } else {
            mLockHandler = new Handler();
        }
        int duration;
        // Gives 10, 20 or 30 minutes in milliseconds, for example 20 * 60 * 1000 = 1,200,000. Any
        // other setting gives 0, so the lock screen is posted to open at once.
        switch (TimeLimitPrefs.getTimeLimit()){
            case AppConstants.TEN_MINS:
                duration = 10 * 60 * 1000;
                break;
            case AppConstants.TWENTY_MINS:
                duration = 20 * 60 * 1000;
                break;
            case AppConstants.THIRTY_MINS:
                duration = 30 * 60 * 1000;
                break;
            default:
                duration = 0;
                break;

        }
        mLockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(App.this, LockActivity.class);
                // Starting an Activity from the Application context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every launch from this timer carries isAuto = true.
                intent.putExtra("isAuto", true);
                App.this.startActivity(intent);
            }
        }, duration);
    }


    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Object getExtra(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return mExtras.containsKey(key) ? mExtras.get(key) : null;
    }

    public String getChannelName() {

        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // A failed lookup, missing meta-data or a missing UMENG_CHANNEL entry all end in the
            // null return below.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null && applicationInfo.metaData.get("UMENG_CHANNEL") != null) {
                    return applicationInfo.metaData.get("UMENG_CHANNEL").toString();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }
}

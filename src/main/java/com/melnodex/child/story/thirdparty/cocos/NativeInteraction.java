/*
 * Static helpers that give the Cocos game layer access to Android features: opening app screens
 * and store pages, analytics events, dialogs and toasts, device and network queries, and reading
 * and writing small files. Nearly every method works through the shared AppActivity.Instance, so
 * that activity must exist before these are called. Calls that touch views are posted to the UI
 * thread, and script callbacks go back through runOnGLThread. OpenPraise and Praise share a
 * preference flag, and chgJsog keeps an edited JSON text in a static field that carries over
 * between calls.
 */
package com.melnodex.child.story.thirdparty.cocos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import common.lib.base.file.FileUtils;
import app.zip.PathUtils;
import common.lib.base.util.PrefUtils;
import common.lib.base.util.MarketUtils;
import common.lib.base.util.AppInstallChecker;
import common.lib.base.util.ToastUtil;
import lib.common.core.text.StringUtils;
import lib.core.base.io.StreamUtils;

import com.melnodex.child.story.util.GameAdType;
import com.melnodex.child.story.util.PrivacyUtils;
import com.melnodex.child.story.parent.LockActivity;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.storage.ConfigStrings;
import com.melnodex.video.utils.AppMarketUtils;
import com.melnodex.video.ui.activity.ShortVideoActivity;
import com.melnodex.video.ui.activity.VideoListActivity;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FeedbackActivity;
import org.cocos2dx.javascript.WebViewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeInteraction {
    /**
     * Preference key for the "already praised" flag. The version code is appended, so each new
     * version reads a fresh key and OpenPraise can return true again after an update.
     */
    private static String KEY_PRAISED = "key_has_praised" + DuoVideoLib.VERSION_CODE;

    /**
     * Cached JSON text used by chgJsog. It is filled from assets on first use and then replaced by
     * each edited result.
     */
    private static String SPINE_BOY = "";


    /**
     * Load options for getImgLocalPath: images go only to the disk cache, never the memory cache,
     * so a later disk-cache lookup can find them.
     */
    private static DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public static boolean isInterShow = false;

    public static boolean IsAppInstalled(String packageName) {
        // Returns true for any package when the channel is "hht", even if the app is not
        // installed.
        return AppInstallChecker.isInstalled(AppActivity.Instance, packageName) || "hht".equals(DuoVideoLib.UMENG_CHANNEL);
    }

    public static void OpenMarket(String pkg) {
        AppMarketUtils.openMarketOrFallback(pkg);
    }

    /**
     * True only when praise is enabled in config and Praise has not yet stored the flag under this
     * version's key.
     */
    public static boolean OpenPraise() {
        if (!AppConfig.PRAISE_ENABLE) {
            return false;
        }
        return !PrefUtils.getBoolean(KEY_PRAISED, false);
    }

    public static void PlayVideo() {
        Intent intent = new Intent(AppActivity.Instance, VideoListActivity.class);
        // SINGLE_TOP reuses the list activity if it is already on top instead of stacking a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppActivity.Instance.startActivity(intent);

    }

    public static void PlayVideoById(int cid) {
        Intent intent = new Intent(AppActivity.Instance, VideoPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The video id goes in the "cid" extra, which the play activity reads.
        intent.putExtra("cid", cid);
        AppActivity.Instance.startActivity(intent);
    }

    public static void Praise() {
        try {
            // The flag is stored only after openDetail returns. If it throws, the flag stays unset
            // and the toast below tells the user no suitable store was found.
            MarketUtils.openDetail(DuoVideoLib.PACKAGE_NAME);
            PrefUtils.putBoolean(KEY_PRAISED, true);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未找到合适的应用商店");
        }
    }

    public static void UmengEvent(String eid) {
        MobclickAgent.onEvent(AppActivity.Instance, eid);
    }

    public static void UmengEvent(String eid, String label) {
        MobclickAgent.onEvent(AppActivity.Instance, eid, label);
    }

    public static void showInterAD() {
    }

    public static boolean adEnable() {
        return AppConfig.AD_ENABLE;
    }

    public static void alertDialog(final String title, final String message, final String ok, final String callback) {
        // Dialogs must be built on the main thread, so the whole builder runs in a Runnable posted
        // to the main looper.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            public void run() {
                // The positive button has a null listener, so tapping it just dismisses the
                // dialog; the dismiss listener then fires whether the user taps OK or dismisses it
                // another way.
                new AlertDialog.Builder(AppActivity.Instance).setTitle(title).setMessage(message).setPositiveButton(ok, null).show()
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!TextUtils.isEmpty(callback)) {
                                    // The callback is a script string, and it is run on the GL
                                    // thread with evalString rather than on the UI thread this
                                    // listener runs on.
                                    AppActivity.Instance.runOnGLThread(new Runnable() {
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString(callback);
                                        }
                                    });
                                }
                            }
                        })
                ;
            }
        });
    }

    // Walks the "|"-separated group path in the cached json, overwrites the "key:value" pairs
    // and writes the result into the image disk cache directory.
    public static String chgJsog(String jsonFileName, String groupName, String subTypeArr) {
        // A null or empty group path or edit list returns null before any file is read.
        if (StringUtils.isEmpty(groupName) || StringUtils.isEmpty(subTypeArr))
            return null;

        BufferedReader bf = null;
        // The asset is read only when the cache is empty. Later calls reuse the cached, already
        // edited text, whatever jsonFileName they pass.
        if (StringUtils.isEmpty(SPINE_BOY)) {
            StringBuilder sb = new StringBuilder();
            InputStream is = null;
            try {
                is = App.getInstance().getAssets().open(jsonFileName);
                bf = new BufferedReader(new InputStreamReader(is));
                String tempStr;
                while ((tempStr = bf.readLine()) != null) {
                    sb.append(tempStr);
                }
                SPINE_BOY = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeAll(bf, is);
            }
        }

        // Also covers an IOException during the read, which leaves the cache empty.
        if (StringUtils.isEmpty(SPINE_BOY)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(SPINE_BOY);
            String[] groups = groupName.split("\\|");
            String[] subTypes = subTypeArr.split("\\|");
            JSONObject nextObj = root;
            // Each segment descends one level; a missing key throws JSONException, which the outer
            // catch turns into null. Example: "skins|default" ends at root.skins.default.
            for (String g : groups) {
                nextObj = nextObj.getJSONObject(g);
            }
            for (String type : subTypes) {
                if (StringUtils.isEmpty(type)) {
                    continue;
                }
                // Example: "head:hat1" puts head="hat1"; "eye" has no colon and is skipped;
                // "a:b:c" puts a="b" and drops "c".
                String[] pair = type.split(":");
                if (pair.length < 2) {
                    continue;
                }
                nextObj.put(pair[0], pair[1]);
            }

            final String filePath = PathUtils.join(ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath(),
                    "spineboy.json.out");
            // The cache is updated before the write, so the edits remain in memory even if writing
            // the file then fails.
            SPINE_BOY = root.toString();
            File file = new File(filePath);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(SPINE_BOY.getBytes());
                } finally {
                    fos.close();
                }
            } catch (IOException ex) {
                // A failed write removes any partial file so it cannot be read later.
                FileUtils.delete(filePath);
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        // Only the file name is returned; the file itself sits in the image loader's disk cache
        // directory.
        return "spineboy.json.out";
    }


    public static String getAdId() {
        String pkg = DuoVideoLib.PACKAGE_NAME;

        // The ad id is chosen by parsing the app's package name into a GameAdType.
        GameAdType adType = GameAdType.parse(pkg);
        return adType.getAdId();
    }

    public static int getConnectedType() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppActivity.Instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 when there is no
        // active network or it is unavailable.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            return mNetworkInfo.getType();
        }

        return -1;
    }

    public static String getImgLocalPath(String imgPath) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final DiskCache discCache = imageLoader.getDiskCache();
        // On a cache hit only the file name is returned, not the full path.
        if (discCache != null) {
            File file = discCache.get(imgPath);
            if (file != null && file.exists()) {
                return file.getName();
            }
        }

        // On a miss the image is loaded in the background with no listener and null is returned,
        // so a later call for the same path may then find it on disk.
        ImageLoader.getInstance().loadImage(imgPath, mDefaultOptions, null);
        return null;

    }

    public static String getLan() {
        String curLan = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the first entry of the locale list is used; older versions read the
            // configuration locale.
            curLan = LocaleList.getDefault().get(0).getLanguage();
        } else {
            Resources resources = AppActivity.Instance.getResources();
            Configuration config = resources.getConfiguration();
            curLan = config.locale.getLanguage();
        }
        // Any language code containing "zh" maps to "zh"; every other language maps to "en".
        if (curLan.contains("zh")) {
            return "zh";
        }
        return "en";
    }

    public static String getPkg() {
        return AppActivity.Instance.getPackageName();
    }

    public static String getScreenSize() {
        Display display = ((WindowManager) App.getInstance()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        // getRealSize includes system bars; older versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(pt);
        } else {
            display.getSize(pt);
        }

        // The result is always in landscape order. Example: a portrait 1080x2340 screen gives
        // {"width":2340,"height":1080}.
        if (pt.x >= pt.y) {
            return "{\"width\":" + pt.x + ",\"height\":" + pt.y + "}";
        }

        return "{\"width\":" + pt.y + ",\"height\":" + pt.x + "}";
    }

    public static int getVersionCode() {
        PackageManager manager;
        PackageInfo info = null;
        try {
            manager = AppActivity.Instance.getPackageManager();
            info = manager.getPackageInfo(
                    AppActivity.Instance.getPackageName(), 0);
            // Returns the installed version code, or 0 if the lookup throws.
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int installType() {
        return AppConfig.INSTALL_TYPE;
    }

    public static boolean isAboard() {
        return false;
    }

    public static boolean isAbroad() {
        return false;
    }

    public static boolean isErge() {
        return false;
    }

    public static boolean isFullScreenDevice() {
        // getRealSize used below needs at least Lollipop here, so older devices always report
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = (WindowManager) AppActivity.Instance.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float x = 0, y = 0;
            // Sorting the sides makes the ratio independent of orientation.
            if (point.x < point.y) {
                x = point.x;
                y = point.y;
            } else {
                x = point.y;
                y = point.x;
            }
            // Example: 1080x2160 gives 2.0, which counts as full screen; 1080x1920 gives about
            // 1.78, which does not.
            if (y / x >= 1.97f) {
                return true;
            }
        }
        return false;
    }


    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppActivity.Instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Only checks availability; no active network means false.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    public static boolean isPad() {
        Activity activity = AppActivity.Instance;
        if (activity == null) {
            return false;
        }
        boolean isLargerDevice = ((AppActivity.Instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isXLargeDevice = ((AppActivity.Instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Only devices whose screen layout is large or xlarge go on to the checks below; all
        // others return false.
        if (isLargerDevice || isXLargeDevice) {
            WindowManager wm = (WindowManager) AppActivity.Instance.getSystemService(Context.WINDOW_SERVICE);
            if (null == wm) {
                return false;
            }
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            float x = 0, y = 0;
            if (size.x < size.y) {
                x = size.x;
                y = size.y;
            } else {
                x = size.y;
                y = size.x;
            }

            // Ratio of long side to short side, as in isFullScreenDevice.
            float rate = (y / x);

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Diagonal in inches from pixel counts and dpi. Example: 1200x1920 at 224 dpi gives
            // about 5.36 and 8.57 inches, so about 10.1 inches.
            double screenInches = Math.sqrt(
                    // 屏幕宽度（像素）除以屏幕宽度（dpi）的平方
                    // + 屏幕高度（像素）除以屏幕高度（dpi）的平方
                    Math.pow(((double) size.x / (double) dm.xdpi), 2) +
                            Math.pow(((double) size.y / dm.ydpi), 2));
            String strModel;
            strModel = android.os.Build.MODEL; // 手机型号
            if (null != strModel) {
                strModel = strModel.toLowerCase();
            }
            // Any one test is enough. Example: 1536x2048 has rate about 1.33, below 1.5, so it
            // counts as a pad.
            if (rate < 1.5 || screenInches > 10 || (null != strModel && strModel.contains("pad"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportVideo() {
        return AppConfig.VENABLE;
    }

    public static String readFile(String fileName) {
        // Names are resolved inside the HTTP cache directory, the same place saveToFile writes to.
        fileName = PathUtils.join(ConfigStrings.getDir(ConfigStrings.DIR_HTTPCACHE), fileName);
        return FileUtils.readText(fileName);
    }

    public static void requestPermission() {

    }

    public static void saveImage(String imgPath) {
        if (StringUtils.isEmpty(imgPath)) {
            return;
        }
        int lastIndex = imgPath.lastIndexOf("/");
        // The display name is the part after the last "/"; with no slash lastIndexOf gives -1 and
        // the whole path is used.
        String imgName = imgPath.substring(lastIndex + 1);
        try {
            MediaStore.Images.Media.insertImage(App.getInstance().getContentResolver(), imgPath, imgName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The broadcast runs even when insertImage failed, and asks the media scanner to index the
        // file at its original path.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
    }

    public static void saveToFile(String fileName, String content) {
        fileName = PathUtils.join(ConfigStrings.getDir(ConfigStrings.DIR_HTTPCACHE), fileName);
        File targetFile = new File(fileName);
        // Any existing file is deleted first, so the new content replaces it rather than being
        // appended.
        if (FileUtils.exists(targetFile.getPath())) {
            FileUtils.delete(fileName);
        }

        File file = new File(fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset.
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException ex) {
            // A failed write deletes the partial file, and the error is not reported to the
            // caller.
            FileUtils.delete(fileName);
        }
    }

    /**
     * Positions here are fractions of the screen size. Example: posx 0.5 on a 1080-pixel-wide
     * screen gives x 540.
     */
    public static void showADBanner(boolean show, float posx, float posy) {
        if (AppConfig.V_BANNER_CONF.adsEnabled && AppConfig.AD_ENABLE) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) AppActivity.Instance.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            AppActivity.Instance.showBanner(show, (int) (dm.widthPixels * posx), (int) (dm.heightPixels * posy));
        }
    }

    /**
     * Positions here are passed on as pixel values.
     */
    public static void showADBanner(boolean show, int posx, int posy) {
        if (AppConfig.V_BANNER_CONF.adsEnabled && AppConfig.AD_ENABLE) {
            AppActivity.Instance.showBanner(show, posx, posy);
        }
    }

    public static void showParentControl() {
        Activity activity = AppActivity.Instance;
        if (activity != null) {
            // Starting the lock activity is posted to the UI thread. Nothing happens if no
            // activity instance exists.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent verySettingIntent = new Intent(AppActivity.Instance,
                            LockActivity.class);
                    AppActivity.Instance.startActivity(verySettingIntent);
                }
            });
        }
    }

    public static void startAgreementActivity() {
        final AppActivity activity = AppActivity.Instance;
        if (activity != null) {
            String agreementUrl = PrivacyUtils.getUserPrivacyUrl(activity);
            // The "bbk" channel opens the URL in an external viewer with NEW_TASK and CLEAR_TASK;
            // other channels show it in the in-app WebViewActivity with a title extra.
            if ("bbk".equals(App.getInstance().getChannelName())) {
                Uri uri = Uri.parse(agreementUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppActivity.Instance.startActivity(intent);
            } else {
                Intent intent = new Intent(AppActivity.Instance, WebViewActivity.class);
                intent.putExtra("url", agreementUrl);
                intent.putExtra("title", "用户协议");
                AppActivity.Instance.startActivity(intent);
            }

        }
    }

    public static void startFeedbackActivity() {
        // It is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(App.getInstance(), FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    public static void firebaseEvent(String s) {
    }

    public static void starPolicyActivity() {
        final AppActivity activity = AppActivity.Instance;
        if (activity != null) {
            String policyUrl = PrivacyUtils.getProtectUrl(activity);
            // Same channel split as startAgreementActivity, but with the privacy policy URL and
            // title.
            if ("bbk".equals(App.getInstance().getChannelName())) {
                Uri uri = Uri.parse(policyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppActivity.Instance.startActivity(intent);
            } else {
                Intent intent = new Intent(AppActivity.Instance, WebViewActivity.class);
                intent.putExtra("url", policyUrl);
                intent.putExtra("title", "隐私政策");
                AppActivity.Instance.startActivity(intent);
            }

        }
    }

    public static void startShortVideoActivity() {
        Intent intent = new Intent(AppActivity.Instance, ShortVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppActivity.Instance.startActivity(intent);
    }

    public static void toast(final String message) {
        // Posted to the UI thread so it can be called from any thread, such as the GL thread.
        AppActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(message);
            }
        });
    }

    public static void vibrateShort() {
        Vibrator vibrator = (Vibrator) AppActivity.Instance.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }
}

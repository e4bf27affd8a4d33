package com.melnodex.video.settings;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.video.DuoVideoLib;

public class PrefsHelper {
    public static final String PERMISSION_DENIED_TIME = "PERMISSION_DENIED_TIME";
    public static final String PERMISSION_PLAY_TIME = "PERMISSION_PLAY_TIME";
    private static final String PREFS_NAME = "_preferences";

    /**
     * Captured when the class loads. Every accessor dereferences it, so setContext must supply a
     * context first if DuoVideoLib.CONTEXT was null at that point.
     */
    private static Context context = DuoVideoLib.CONTEXT;

    public static void setContext(Application app) {
        context = app;
    }

    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getPrefs() {
        // Multi-process mode is requested on API 11 and later; older releases use private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection WrongConstant
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static boolean isPrivacyPolicyAdmitted() {
        return getPrefs().getBoolean("is_admit_privacy_policy", false);
    }

    public static void recordPermissionDeniedTime() {
        // Stored as epoch milliseconds from the wall clock.
        PrefsHelper.putLong(PERMISSION_DENIED_TIME, System.currentTimeMillis());

    }

    public static void admitPrivacyPolicy() {
        putBoolean("is_admit_privacy_policy", true);
    }

    public static String getStringOrDefault(String key, String def) {
        return getPrefs().getString(key, def);
    }

    /**
     * commit() writes synchronously and returns whether the value was stored. Every put and remove
     * here does the same.
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }


    public static boolean remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 0 means no denial has been recorded.
     */
    public static long getPermissionDeniedTime() {
        return PrefsHelper.getLong(PERMISSION_DENIED_TIME, 0);
    }

    public static void addPlayTime(int seconds) {
        // Adds to the stored total, which counts as 0 when absent. For example, 120 stored plus 30
        // gives 150.
        PrefsHelper.putLong(PERMISSION_PLAY_TIME, PrefsHelper.getPlayTime() + seconds);
    }

    public static long getPlayTime() {
        return PrefsHelper.getLong(PERMISSION_PLAY_TIME, 0);
    }

}

/*
 * Stores strings in a private SharedPreferences file named disk_cache, looked up again on each
 * call through AppContext's context, so AppContext.init must run first.
 */
package lib.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import lib.base.core.AppContext;

/** A persistent map of short strings, kept in the app's private storage. */
public class DiskCache {
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("disk_cache", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background; a get right after still sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String get(String key) {
        // Null when the key was never put or has been removed.
        return prefs().getString(key, null);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}

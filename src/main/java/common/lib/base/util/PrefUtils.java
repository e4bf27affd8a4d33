/*
 * Thin wrappers over the app's default SharedPreferences, fetched through the app context on each
 * call. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a put sees the new value.
 */
package common.lib.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.base.core.AppContext;

/** The app's default SharedPreferences. */
public class PrefUtils {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        // A key stored with another type makes getInt throw ClassCastException.
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // Null when the key is absent.
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}

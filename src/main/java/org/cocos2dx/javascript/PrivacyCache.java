/*
 * Holds a process-wide key-to-value map guarded by the class lock, plus a volatile flag recording
 * whether privacy consent was given. Callers store a result with putCache, which returns the same
 * value so it can be cached inline. They read it back with getCache or getListCache, which return
 * null for absent keys. isPrivacyDenied reports the consent flag, which stays false until
 * setPrivacyAgreed(true) is called.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class PrivacyCache {
    public static final int GET_DURATION = 1000 * 80;
    /**
     * Defaults to false; volatile so a value set on one thread is seen by readers on other threads
     * without taking the map lock.
     */
    private static volatile boolean privacyAgreed;
    public static volatile long sGetConnectionInfoTime = 0;
    private static final String logTag = "PrivacyCache";
    /**
     * A plain HashMap, so every access goes through synchronized(PrivacyCache.class). Null values
     * are allowed: hasCache tells a stored null from a missing key, while getCache returns null
     * for both.
     */
    private static final HashMap<String, Object> cache = new HashMap<>();

    public static void setPrivacyAgreed(boolean privacyAgreed) {
        PrivacyCache.privacyAgreed = privacyAgreed;
    }

    /**
     * Replaces any earlier value under the same key and logs the value through its toString.
     */
    public static <T> T putCache(String key, T result) {
        Log.i(logTag, "putCache key=" + key + " value=" + result);
        synchronized (PrivacyCache.class) {
            cache.put(key, result);
        }
        return result;
    }

    public static <T> T getCache(String key) {
        Object value;
        synchronized (PrivacyCache.class) {
            value = cache.get(key);
        }
        if (value != null) {
            try {
                // The cast is unchecked, so a stored value of another type is returned as is and
                // only fails with ClassCastException where the caller uses it as T.
                T result = (T) value;
                Log.d(logTag, "getCache key=" + key + " value=" + value);
                return result;
            } catch (Exception e) {
                Log.e(logTag, "getCache: key=" + key + " e=" + e.getMessage());
            }
        }
        Log.d(logTag, "getCache key=" + key + " return null");
        return null;
    }

    public static <T> List<T> getListCache(String key) {
        Object value;
        synchronized (PrivacyCache.class) {
            value = cache.get(key);
        }
        if (value != null) {
            try {
                List<T> result = (List<T>) value;
                Log.d(logTag, "getListCache key=" + key + " value=" + value);
                return result;
            } catch (Exception e) {
                Log.e(logTag, "getListCache: key=" + key + " e=" + e.getMessage());
            }
        }
        Log.d(logTag, "getListCache key=" + key + " return null");
        return null;
    }

    /**
     * Returns true whenever consent has not been recorded; the key is only written to the log.
     */
    public static boolean isPrivacyDenied(String key) {
        if (PrivacyCache.privacyAgreed) {
            return false;
        } else {
            Log.d(logTag, "isNotAgreePrivacy false: key=" + key);
            return true;
        }
    }

    public static boolean hasCache(String key) {
        synchronized (PrivacyCache.class) {
            return cache.containsKey(key);
        }
    }

    public static void logMessage(String key) {
        Log.d(logTag, key);
    }

}

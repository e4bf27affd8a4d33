/*
 * Debounces repeated actions: a shared static table holds the time of the last accepted click for
 * each text key, and calls that arrive within the interval of that time are rejected.
 */
package com.melnodex.video.utils;

import java.util.Dictionary;
import java.util.Hashtable;

public class ClickFilter {
    private static long INTERVAL_MS = 500;
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<>();
    public static Boolean allowClick(String text){
        return allowClickWithInterval(text, INTERVAL_MS);
    }

    public static Boolean allowClickWithInterval(String text, long msInterval){
        // Keys are hash codes, so different strings with equal hashes share one slot, and a null
        // text throws. A rejected click leaves the stored time unchanged: with 500 ms, clicks at
        // 0, 300 and 600 ms return true, false, true.
        int key = text.hashCode();
        Long now = System.currentTimeMillis();
        if (null != lastClickTimes.get(key)) {
            if (now - lastClickTimes.get(key) < msInterval){
                return false;
            } else {
                lastClickTimes.put(key, now);
            }
        } else {
            lastClickTimes.put(key, now);
        }
        return true;
    }
}

/*
 * Wraps DiskCache for string entries, silently ignoring writes with an empty key or value and
 * removals with an empty key; reads pass through unchecked.
 */
package com.melnodex.video.request;

import lib.common.base.util.DiskCache;
import lib.common.core.text.StringUtils;

public class CacheHelper {

    public static void putCache(String key, String cache) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(cache)) {
            return;
        }
        DiskCache.put(key, cache);
    }

    public static String getCache(String key) {
        return DiskCache.get(key);
    }

    public static void removeCache(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        DiskCache.remove(key);
    }
}

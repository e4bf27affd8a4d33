/*
 * Routes cache reads, writes and removals, addressed by category and key, to one DiskCache2,
 * shared through a lazily created single instance. Building that instance first reads the stored
 * expiry data. Most read, write and clear calls lock the manager; getFilePath, exists, getEntry,
 * isExpired and the expiry load and save calls do not. saveBytes is the only writer here that also
 * calls saveExpireTimes.
 */
package com.melnodex.video.cache;

import android.os.Handler;

import common.lib.base.log.Logger;
import common.lib.data.cache.CacheEntry;

public class CacheManager {

    /**
     * Created once in the constructor; all storage work here is delegated to it.
     */
    private DiskCache2 diskCache;

    private static CacheManager instance;

    /**
     * Expiry data is loaded before the instance is handed out, so the first caller already sees
     * stored lifetimes.
     */
    private CacheManager() {
        diskCache = new DiskCache2();
        loadExpireTimes();
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * fileLiveMode and fileLiveTime go to DiskCache2 unchanged; their meaning is decided there.
     */
    public synchronized void saveText(String category, int fileLiveMode, int fileLiveTime, String key, String text) {
        diskCache.writeText(category, fileLiveMode, fileLiveTime, key, text);
    }

    public synchronized String saveTextAndGetPath(String category, int fileLiveMode, int fileLiveTime, String key, String text) {
        return diskCache.writeTextAndGetPath(category, fileLiveMode, fileLiveTime, key, text);
    }

    public String getFilePath(String category, String key) {
         return diskCache.getFilePath(category, key);
    }

    public boolean exists(String category, String key) {
        return diskCache.exists(category, key);
    }

    public synchronized String getText(String category, String key) {
        return diskCache.readText(category, key);
    }

    public synchronized byte[] getBytes(String category, String key) {
        return diskCache.readBytes(category, key);
    }

    public CacheEntry getEntry(String category, String key) {
        return diskCache.getEntry(category, key);
    }

    /**
     * 从 expireTime 缓存文件读取缓存的过期时间信息
     */
    public void loadExpireTimes() {
        diskCache.loadExpireTimes();
    }

    /**
     * 把缓存的过期时间信息保存到 expireTime 缓存文件
     */
    public void saveExpireTimes() {
        diskCache.saveExpireTimes();
    }

    /**
     * saveExpireTimes runs while the lock is still held, so no other synchronized call can run
     * between the write and the save.
     */
    public synchronized void saveBytes(String category, int fileLiveMode, int fileLiveTime, String key, byte[] data) {
        diskCache.writeBytes(category, fileLiveMode, fileLiveTime, key, data);
        saveExpireTimes();
    }

    /**
     * Delegates to clearExpired; clearCategory is the call for emptying one named category.
     */
    public synchronized void clearAll() {
        Logger.log("CacheMgr", "[cleanCategory] clean all category");
        diskCache.clearExpired();
    }

    public boolean isExpired(String category, String key) {
        return diskCache.isExpired(category, key);
    }

    public synchronized void remove(String category, String key) {
        diskCache.remove(category, key);
    }

    public synchronized void clearCategory(String category) {
        Logger.log("CacheMgr", "[cleanCategory] clean " + category);
        diskCache.clearCategory(category);
    }

    public void clearDelayFiles(){
        diskCache.clearDelayFiles();
    }
    /**
     * Reports keys together with a parallel array of long values, one per key.
     */
    public static interface LoadCallback {
        public void onLoaded(String[] keys, long[] values);
    }

    public void preload(String[] urls, final LoadCallback callback, final Handler handler) {

    }
}

/*
 * A process-wide in-memory byte cache, capped at MAX_SIZE and evicting in insertion order. put
 * records each key in a FIFO queue next to the map and adds the value's length to a running total,
 * and evict then drops the oldest keys until the total fits.
 */
package com.melnodex.video.cache;

import lib.common.core.text.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {
    private static long MAX_SIZE = (long) 20 * 1024 * 1024;// 20M

    private static MemoryCache instance;

    private Queue<String> keys = new LinkedList<String>();

    private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

    private static long currentSize;

    private MemoryCache() {

    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        
        return instance;
    }
    
    private void clearAll() {
        values.clear();
        keys.clear();
        currentSize = 0;
    }

    public byte[] get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return values.get(key);
    }

    /**
     * Re-putting a key subtracts its old length and moves it to the queue tail. A single value
     * over 20 MB is dropped at once: putting 25 MB into an empty cache polls that same key and
     * leaves the size at 0.
     */
    public void put(String key, byte[] value) {
        if (null == value || StringUtils.isEmpty(key)) {
            return;
        }
        byte[] data = values.remove(key);
        if (null != data) {
            currentSize -= data.length;
            keys.remove(key);
        }
        values.put(key, value);
        keys.offer(key);
        currentSize += value.length;
        evict();
    }

    private void evict() {
        while (currentSize > MAX_SIZE) {
            // The queue and map should drain together; if one empties while the size is still over
            // the cap, everything is reset.
            if (keys.isEmpty() || values.isEmpty()) {
                clearAll();
                break;
            }
            String key = keys.poll();
            if (StringUtils.isEmpty(key)) {
                clearAll();
                break;
            }
            byte[] data = values.remove(key);
            if (null != data) {
                currentSize -= data.length;
            }
        }
    }

}

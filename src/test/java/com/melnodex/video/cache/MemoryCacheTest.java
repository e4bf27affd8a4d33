package com.melnodex.video.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MemoryCacheTest {
    @Test
    public void goingOverTheLimitEvictsTheOldestEntryOnly() {
        MemoryCache cache = MemoryCache.getInstance();
        // Each entry fits on its own, but the two together (24 MiB) go over the limit. Only the
        // older one may be dropped.
        cache.put("first", new byte[12 * 1024 * 1024]);
        cache.put("second", new byte[12 * 1024 * 1024]);

        assertNull(cache.get("first"));
        assertNotNull(cache.get("second"));
    }
}

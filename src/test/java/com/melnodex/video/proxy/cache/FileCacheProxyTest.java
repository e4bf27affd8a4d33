package com.melnodex.video.proxy.cache;

import static org.junit.Assert.assertEquals;

import com.melnodex.video.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FileCacheProxyTest {
    private ContentServer server;

    /** Records the sizes the proxy reports as saved. */
    static class Updates implements CacheListener {
        final List<Long> saved = new ArrayList<>();

        public void onCacheUpdated(CacheFilterNode cacheInfo) {
            // Only saved sizes are recorded. The other callbacks are left empty.
            saved.add(cacheInfo.cacheFileSize);
        }

        public void onCacheError(CacheFilterNode cacheInfo, Exception ex) {
        }

        public void onProgress(CacheFilterNode cacheInfo, int percentsAvailable) {
        }

        public void onCacheLoaded(CacheFilterNode cacheInfo, long size) {
        }

        public void onCacheCreated(CacheFilterNode cacheInfo) {
        }

        public void onCacheInterrupted(CacheFilterNode cacheInfo) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void breakingTheCacheSavesWhatWasWritten() {
        Updates updates = new Updates();
        FileCacheProxy proxy = new FileCacheProxy(updates);
        MediaItem mv = new MediaItem();
        mv.tableId = 990001;
        // The declared size is 4000, but only 2000 bytes get written, so the cache is incomplete
        // when broken.
        mv.fileSize = 4000;
        proxy.setMvInfo(mv, "MP4");
        // Two 1000-byte writes give 2000 bytes in all.
        proxy.createCacheFile(mv, new byte[1000], 4000, 0);
        proxy.appendCacheToFile(mv, new byte[1000], 1000, 1000);

        // Breaking must report the saved size exactly once: 1000 + 1000 = 2000, not the declared
        // 4000.
        proxy.breakCache();

        assertEquals(List.of(2000L), updates.saved);
    }
}

package com.melnodex.video.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiskCache2Test {
    private ContentServer server;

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
    public void getEntryGivesTheExpiryOfACachedKey() {
        DiskCache2 cache = new DiskCache2();
        cache.writeText("T_ENTRY", 3600, 1, "key", "text");

        // A key just written under a type is found again under the same type.
        assertNotNull(cache.getEntry("T_ENTRY", "key"));
    }

    @Test
    public void clearExpiredRemovesExpiredFilesAndKeepsFreshOnes() {
        DiskCache2 cache = new DiskCache2();
        // Both entries use 3600. Only the -1 here against the 1 below marks "old" as already
        // expired, so clearExpired must tell them apart by that alone.
        cache.writeText("T_EXPIRE", 3600, -1, "old", "old text");
        cache.writeText("T_EXPIRE", 3600, 1, "new", "new text");

        cache.clearExpired();

        assertFalse(cache.exists("T_EXPIRE", "old"));
        assertTrue(cache.exists("T_EXPIRE", "new"));
    }
}

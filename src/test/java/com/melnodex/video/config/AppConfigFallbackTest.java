package com.melnodex.video.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.lib.base.util.PrefUtils;
import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppConfigFallbackTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True if this server saw a getconf request at any time during the test.
     */
    private static boolean asked(ContentServer server) {
        List<String> paths = server.requestedPaths();
        return paths.stream().anyMatch(p -> p.contains("act=getconf"));
    }

    @Test
    public void whenTheMainHostFailsTheFallbackHostsAreTriedInOrder() throws Exception {
        ContentServer second = new ContentServer().start();
        ContentServer third = new ContentServer().start();
        try {
            // The main host is unreachable, so the fetch must move on to DEF_IP_2. DEF_IP_3 also
            // answers, so any request reaching it means the fallback went on after a good answer.
            StandIn.pointAppAt(StandIn.DEAD_HOST);
            AppConfig.DEF_IP_2 = second.url();
            AppConfig.DEF_IP_3 = third.url();
            StandIn.startGame();

            // The JSON is stored only once an answer is accepted.
            StandIn.await(() -> PrefUtils.getString("DUO_CONFIG_JSON") != null);
            assertTrue(asked(second));
            assertFalse("the first good answer is kept", asked(third));
            assertEquals(1, AppConfig.INSTALL_TYPE);
        } finally {
            second.stop();
            third.stop();
        }
    }
}

package com.melnodex.video.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.lib.base.util.PrefUtils;
import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void flagsComeFromTheServerAreStoredAndApplyFromTheStoreAtTheNextStart() throws Exception {
        StandIn.startGame();
        // The fetch is asynchronous, so wait for the stored JSON before checking flags.
        StandIn.await(() -> PrefUtils.getString("DUO_CONFIG_JSON") != null);

        // The expected values are the ones the test server's getconf answer carries.
        assertFalse(AppConfig.AD_ENABLE);
        assertTrue(AppConfig.PRAISE_ENABLE);
        assertTrue(AppConfig.VENABLE);
        assertEquals(1, AppConfig.INSTALL_TYPE);
        assertTrue(AppConfig.IS_SHOW_BANNER);
        assertTrue(AppConfig.IS_LOCK_VIDEO);
        assertEquals(3, AppConfig.LOCK_VIDEO_INDEX);
        assertTrue(AppConfig.V_BANNER_CONF.adsEnabled);
        assertEquals(1, new JSONObject(PrefUtils.getString("DUO_CONFIG_JSON")).getInt("installtype"));

        // next start, with no server reachable: the stored JSON applies at once
        PrefUtils.putString("DUO_CONFIG_JSON", "{\"adEnable\":1,\"praise\":0,\"venable\":0,\"installtype\":2,\"showbanner\":false}");
        // No answer can come from the network, so every flag below must come from the stored JSON.
        StandIn.pointAppAt(StandIn.DEAD_HOST);
        // The asserts follow with no wait, so the stored JSON must be applied before fetchConfig
        // returns.
        AppConfig.fetchConfig();
        assertTrue(AppConfig.AD_ENABLE);
        assertFalse(AppConfig.PRAISE_ENABLE);
        assertFalse(AppConfig.VENABLE);
        assertEquals(2, AppConfig.INSTALL_TYPE);
        assertFalse(AppConfig.IS_SHOW_BANNER);
    }
}

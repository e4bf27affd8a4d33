package com.melnodex.video.log;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {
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
    public void aPlayLogReachesTheLogEndpointWithItsParameters() {
        // With an empty key, the key sent is the package name and version joined by "_":
        // com.melnodex.games.candyroom_2300. The "&rid=30101" text arrives as its own query
        // parameter.
        LogSender.sendLog("", "game_play_video", "&rid=30101");

        StandIn.await(() -> !server.received(ContentServer.LOG_PATH).isEmpty());
        ContentServer.Received log = server.received(ContentServer.LOG_PATH).get(0);
        assertEquals("GET", log.method);
        assertEquals("keyvalue", log.query.get("type"));
        assertEquals("com.melnodex.games.candyroom_2300", log.query.get("key"));
        assertEquals("game_play_video", log.query.get("param"));
        assertEquals("30101", log.query.get("rid"));
    }

    @Test
    public void aLogWithItsOwnKeyIsSentUnderThatKey() {
        // A non-empty key replaces the package_version key, and the second argument still goes out
        // as param.
        LogSender.sendLog("play_net_video", "start_play", "&rid=30102");

        StandIn.await(() -> !server.received(ContentServer.LOG_PATH).isEmpty());
        ContentServer.Received log = server.received(ContentServer.LOG_PATH).get(0);
        assertEquals("play_net_video", log.query.get("key"));
        assertEquals("start_play", log.query.get("param"));
    }
}

package com.melnodex.video.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.proxy.cache.FileCacheProxy;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProxyLoaderTest {
    private ContentServer server;
    private HttpServer remote;
    private ProxyLoader loader;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
    }

    @After
    public void tearDown() {
        loader.stop();
        remote.stop(0);
        server.stop();
    }

    @Test
    public void aRangeTheRemoteIgnoresIsAnsweredFromTheRequestedOffset() throws Exception {
        // 20000 bytes. The offsets in the asserts below refer to this array.
        byte[] video = ContentServer.videoBytes(1, 20000);
        // a remote server that ignores Range: always 200 with the whole file
        remote = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        remote.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        remote.start();
        MediaItem mv = new MediaItem();
        mv.tableId = 990002;
        // The full length, 20000, is also the total expected in Content-Range.
        mv.fileSize = video.length;
        loader = new ProxyLoader(new FileCacheProxy(null));
        // prepare comes before start, and getProxyUrl is only asked for after both.
        loader.prepare(mv, false);
        loader.start();
        // Maps the remote URL to one served by the loader.
        String url = loader.getProxyUrl("http://127.0.0.1:" + remote.getAddress().getPort() + "/v.mp4");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // The remote ignores this and sends all 20000 bytes. The loader must skip the first 5000
        // and answer 206 with bytes 5000-19999/20000.
        con.setRequestProperty("Range", "bytes=5000-");
        try (InputStream in = con.getInputStream()) {
            assertEquals(HttpURLConnection.HTTP_PARTIAL, con.getResponseCode());
            assertEquals("bytes 5000-19999/20000", con.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(video, 5000, video.length), in.readAllBytes());
        }
    }
}

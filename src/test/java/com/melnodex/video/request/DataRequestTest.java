package com.melnodex.video.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melnodex.video.cache.CacheManager;
import com.melnodex.video.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {
    private ContentServer server;

    /** Records what a request tells its listeners. */
    static class Outcome {
        final List<String> events = new ArrayList<>();
        JSONObject data;
        HttpResult error;

        /**
         * Each listener appends its name to events, so a test can check which listeners fired and
         * in what order.
         */
        void load(ApiRequest request, boolean cacheOnly) {
            RequestFactory.createJsonRequest().load(request, cached -> {
                events.add("cache");
                data = cached;
            }, cacheOnly, new RequestCallbacks.DataListener<JSONObject>() {
                @Override
                public void onStart() {
                    events.add("start");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    events.add("network");
                    data = response;
                }
            }, result -> {
                events.add("error");
                error = result;
            });
        }

        /**
         * Waits until at least count events have arrived.
         */
        Outcome await(int count) {
            StandIn.await(() -> events.size() >= count);
            return this;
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

    /**
     * Counts the network loads of album lists the server has seen.
     */
    private int albumRequests() {
        return (int) server.requestedPaths().stream().filter(p -> p.contains("act=getslistv2")).count();
    }

    @Test
    public void aFreshCachedAnswerComesFirstAndAnExpiredOneIsFetchedAgain() throws Exception {
        ApiRequest request = ApiUrls.getSubList(302, 0, 100);
        // Cached for 2 seconds. The expiry check below measures from cachedAt.
        request.setCacheSeconds(2);

        Outcome first = new Outcome();
        // Nothing is cached yet, so even a cacheOnly request goes to the network: start, then
        // network, with no cache event.
        first.load(request, true);
        assertEquals(List.of("start", "network"), first.await(2).events);
        assertEquals(8, first.data.getJSONArray("list").length());
        // The cache file is written after onSuccess, so wait for it before loading again.
        StandIn.await(() -> CacheManager.getInstance().exists("HTTP_CACHE", request.getCacheKey()));
        // Taken after the file exists, so it is no earlier than the real write time. 2100 ms after
        // it is past the 2 s expiry.
        long cachedAt = System.currentTimeMillis();

        Outcome cached = new Outcome();
        // A new request with the same arguments must find the same cache entry.
        cached.load(ApiUrls.getSubList(302, 0, 100), true);
        assertEquals(List.of("cache"), cached.await(1).events);

        // a restart: the cache's state is read anew from its files
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        Outcome restarted = new Outcome();
        restarted.load(ApiUrls.getSubList(302, 0, 100), true);
        assertEquals("the expiry time outlives a restart", List.of("cache"), restarted.await(1).events);
        // Gives any stray network request time to reach the server before counting.
        Thread.sleep(300);
        assertEquals("a cacheOnly request stops at the cache", 1, albumRequests());
        assertEquals(first.data.toString(), cached.data.toString());

        // Sleeps until 2100 ms after cachedAt, 100 ms past the expiry.
        Thread.sleep(Math.max(0, cachedAt + 2100 - System.currentTimeMillis()));
        Outcome expired = new Outcome();
        expired.load(ApiUrls.getSubList(302, 0, 100), true);
        assertEquals("the answer was cached for its request's seconds", List.of("start", "network"), expired.await(2).events);
        assertEquals(2, albumRequests());
    }

    @Test
    public void noNetworkAndAnAnswerThatDoesNotParseAreErrors() {
        ApiRequest request = ApiUrls.getSubList(303, 0, 100);
        // An unknown act gives an answer that does not parse, which must be reported through the
        // error listener.
        request.setUrl(server.url() + ContentServer.GAME_PATH + "act=nosuchact");
        Outcome unparsed = new Outcome();
        unparsed.load(request, false);
        assertEquals(List.of("start", "error"), unparsed.await(2).events);
        assertEquals("数据解析错误", unparsed.error.errorMessage);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request must fail before any HTTP call. albumRequests stays
        // 0, since the request above used another act.
        shadowOf(cm).setActiveNetworkInfo(null);
        Outcome offline = new Outcome();
        offline.load(ApiUrls.getSubList(304, 0, 100), false);
        assertEquals(List.of("start", "error"), offline.await(2).events);
        assertNull(offline.data);
        assertEquals(0, albumRequests());
        assertTrue(offline.error.errorMessage.contains("Network"));
    }

    @Test
    public void freshCachedDataComesOnceWhenTheNetworkThenFails() {
        Outcome first = new Outcome();
        first.load(ApiUrls.getSubList(305, 0, 100), true);
        first.await(2);
        ApiRequest request = ApiUrls.getSubList(305, 0, 100);
        StandIn.await(() -> CacheManager.getInstance().exists("HTTP_CACHE", request.getCacheKey()));

        // The URL now points at an unreachable host. The answer cached by the first load is still
        // delivered for this request.
        request.setUrl(StandIn.DEAD_HOST + ContentServer.GAME_PATH + "act=getslistv2&rid=305");
        Outcome failed = new Outcome();
        // Not cacheOnly, so the network is still tried after the cache answer. Its failure adds
        // only an error: cache, start, error.
        failed.load(request, false);
        StandIn.await(() -> failed.events.contains("error"));
        assertEquals(List.of("cache", "start", "error"), failed.events);
    }
}

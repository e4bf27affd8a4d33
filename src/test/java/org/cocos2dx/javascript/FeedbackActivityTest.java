package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melnodex.child.story.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void aFeedbackNeedsANetworkAndATextThenReachesTheServerAndTheScreenCloses() throws Exception {
        // The server starts first so that every app host, FEEDBACK_URL included, points at it
        // before the screen is built.
        ContentServer server = StandIn.startServer();
        StandIn.startGame();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = screen.findViewById(R.id.feedback_submit);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after it has been taken away.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network, submit gives the network error. The network is checked before
        // the empty text.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals(screen.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        submit.performClick();
        // With a network but an empty suggestion, submit asks for a text and sends nothing.
        assertEquals(screen.getString(R.string.input_feedback), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.feedback_suggestion_edit)).setText("视频 \"太少\" 了 {多加点}");
        ((EditText) screen.findViewById(R.id.feedback_connect_edit)).setText("parent@example.com");
        // The suggestion holds quotes and braces. Msg survives only if the app escapes it inside
        // the JSON data parameter.
        submit.performClick();
        assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The post is sent off the main thread, so the looper is idled until the server has kept
        // it.
        StandIn.await(() -> !server.received(ContentServer.FEEDBACK_PATH).isEmpty());
        ContentServer.Received post = server.received(ContentServer.FEEDBACK_PATH).get(0);
        assertEquals("POST", post.method);
        assertEquals("fb", post.query.get("act"));
        assertEquals("305", post.query.get("appid"));
        JSONObject data = new JSONObject(post.query.get("data"));
        assertEquals("视频 \"太少\" 了 {多加点}", data.getString("Msg"));
        assertEquals("parent@example.com", data.getString("Contact"));
        assertEquals(2300, data.getInt("Ver"));
        // The body is also the assertion message, so a failure shows the whole body. Only its
        // fixed prefix is checked.
        assertTrue(post.body, post.body.startsWith("appid=305&pl=ar&sex=&ver=com.melnodex.games.candyroom_2.3.00"));

        // The screen closes after a delay; 100 ms of looper time covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        server.stop();
    }

    @Test
    public void aFeedbackWithQuerySignsReachesTheServerWhole() throws Exception {
        ContentServer server = StandIn.startServer();
        StandIn.startGame();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_suggestion_edit)).setText("A&B #1 100% + more");
        // The text holds &, #, % and +. Unless the app percent-encodes them, & would split the
        // query, # would cut it, + would decode to a space and % would fail to decode.
        screen.findViewById(R.id.feedback_submit).performClick();
        StandIn.await(() -> !server.received(ContentServer.FEEDBACK_PATH).isEmpty());
        ContentServer.Received post = server.received(ContentServer.FEEDBACK_PATH).get(0);
        assertEquals("A&B #1 100% + more", new JSONObject(post.query.get("data")).getString("Msg"));
        server.stop();
    }
}

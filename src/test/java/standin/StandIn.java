package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.melnodex.video.config.AppConfig;
import com.melnodex.video.log.LogSender;
import com.melnodex.video.request.ApiUrls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FeedbackActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: the stand-in content server with every server address of the app pointed at it. */
public final class StandIn {
    private StandIn() {
    }

    /** An address on this machine where nothing listens: a port just freed. */
    public static final String DEAD_HOST = "http://127.0.0.1:" + freePort();

    private static int freePort() {
        // Port 0 asks the system for any free port. Closing the socket at the end of the try frees
        // it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ContentServer startServer() throws IOException {
        ContentServer server = new ContentServer().start();
        // Every host is repointed before any screen reads them. Hosts read earlier would still go
        // to their old address.
        pointAppAt(server.url());
        return server;
    }

    /**
     * All three default addresses get the same base, so each one the app tries reaches this
     * server.
     */
    public static void pointAppAt(String base) {
        ApiUrls.BASE_HOST = base;
        ApiUrls.EDU_LIST_HOST = base + ContentServer.EDU_LIST_PATH;
        ApiUrls.USERS_HOST = base + ContentServer.USERS_PATH;
        LogSender.LOG_URL = base + ContentServer.LOG_PATH;
        FeedbackActivity.FEEDBACK_URL = base + ContentServer.FEEDBACK_PATH;
        AppConfig.DEF_IP_1 = base;
        AppConfig.DEF_IP_2 = base;
        AppConfig.DEF_IP_3 = base;
    }

    /** Starts the game as the launcher does and agrees to the privacy consent it shows on a first start. */
    public static AppActivity startGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The consent dialog appears on a first start and must be answered before the game goes
        // on.
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        return game;
    }

    /** Clicks a button of the consent dialog on screen. */
    public static void answerConsent(int button) {
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(button).performClick();
        // Runs the work the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, because the server answers on its own threads and not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks posted from network threads run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A short pause gives the server threads time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.melnodex.video.DuoVideoLib;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHooksTest {

    /** The video library's hook on Settings.System.getString (package-private, called by DuoVideoLib). */
    private static String hookedSetting(ContentResolver cr) throws Exception {
        // Reflection is needed because the hook method is package-private in the video library.
        Method m = Class.forName("com.melnodex.video.SystemInfoHooks").getDeclaredMethod("getCachedSystemSetting", ContentResolver.class, String.class);
        m.setAccessible(true);
        return (String) m.invoke(null, cr, "android_id");
    }

    private static int topTask(ActivityManager am) {
        // The id of the first task the proxy returns. An empty list throws here.
        return ((ActivityManager.RunningTaskInfo) ActivityManagerProxy.getRunningTasks(am, 1).get(0)).id;
    }

    @Test
    public void identifiersAreEmptyBeforeConsentAndReadOnceAfterIt() throws Exception {
        ContentServer server = StandIn.startServer();
        App app = App.getInstance();
        ContentResolver cr = app.getContentResolver();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Known values are seeded before launch so that the asserts can tell a real read from the
        // empty answers given before consent.
        Settings.System.putString(cr, "android_id", "a1");
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 1;
        shadowOf(am).setTasks(List.of(task));

        // Launching the game shows the consent dialog without answering it. Every read below must
        // then give an empty or null answer.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("", hookedSetting(cr));
        assertEquals("", SystemInfoProxy.getSettingsString(cr, "android_id"));
        assertNull(SystemInfoProxy.getConnectionInfo(wifi));
        assertEquals("", SystemInfoProxy.getMacAddress(wifi.getConnectionInfo()));
        assertTrue(ActivityManagerProxy.getRunningTasks(am, 1).isEmpty());

        // Accepting consent is what lets the identifiers be read, once, into the caches checked
        // next.
        StandIn.answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a1", DuoVideoLib.ANDROID_ID);
        assertEquals("00:11:22:33:44:55", DuoVideoLib.getMacAddr());
        assertEquals(1, topTask(am));

        // The device values change after the first read. The old answers prove that the values
        // were cached and not read again.
        Settings.System.putString(cr, "android_id", "b2");
        shadowOf(wifi.getConnectionInfo()).setMacAddress("66:77:88:99:aa:bb");
        assertEquals("a1", SystemInfoProxy.getSettingsString(cr, "android_id"));
        assertEquals("a1", hookedSetting(cr));
        assertEquals("00:11:22:33:44:55", SystemInfoProxy.getMacAddress(wifi.getConnectionInfo()));
        assertEquals(1, topTask(null)); // no manager to ask: the answer comes from the cache
        server.stop();
    }
}

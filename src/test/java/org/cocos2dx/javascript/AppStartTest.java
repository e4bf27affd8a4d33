package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.story.parent.LockActivity;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.settings.PrefsHelper;
import com.umeng.commonsdk.UMConfigure;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ContentServer;
import standin.StandIn;

/** The program's start, as a phone runs it; README: mvn -B test -Dtest=AppStartTest prints each step. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    @Test
    public void theFirstLaunchAsksConsentAndOnlyAgreeingInitialisesTheApp() throws Exception {
        ContentServer server = StandIn.startServer();
        App app = App.getInstance();
        say("content server at " + server.url() + "; application " + app.getClass().getName());
        // The channel asserted below is this installer name with "_v2" appended.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.huawei.appmarket");

        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The first launch shows exactly one dialog, the consent.
        say("launch 1: consent shown: " + (ShadowDialog.getShownDialogs().size() == 1));
        // Declining closes the screen. The video library, the analytics key and every server
        // request must stay untouched.
        StandIn.answerConsent(DialogInterface.BUTTON_NEGATIVE);
        say("declined: screen closing " + first.isFinishing() + ", video library " + DuoVideoLib.PACKAGE_NAME
                + ", requests " + server.requestedPaths().size());
        assertTrue(first.isFinishing());
        assertFalse(PrefsHelper.isPrivacyPolicyAdmitted());
        assertNull(DuoVideoLib.PACKAGE_NAME);
        assertNull(UMConfigure.appKey());
        assertTrue(server.requestedPaths().isEmpty());

        // The second launch shows consent again and agrees.
        AppActivity game = StandIn.startGame();
        say("launch 2: consent shown again and agreed");
        // INSTALL_TYPE becoming 1 marks that the config answer has been applied.
        StandIn.await(() -> AppConfig.INSTALL_TYPE == 1);
        say("video library " + DuoVideoLib.PACKAGE_NAME + " " + DuoVideoLib.VERSION_CODE + ", database " + (DuoVideoLib.mDaoSession != null));
        say("config from " + server.requestedPaths().get(0));
        say("config: videos " + AppConfig.VENABLE + ", install type " + AppConfig.INSTALL_TYPE + ", ads " + AppConfig.AD_ENABLE);
        say("Umeng key " + UMConfigure.appKey() + ", channel " + UMConfigure.channel());
        assertTrue(PrefsHelper.isPrivacyPolicyAdmitted());
        assertEquals(game, AppActivity.Instance);
        assertEquals("com.melnodex.games.candyroom", DuoVideoLib.PACKAGE_NAME);
        assertNotNull(DuoVideoLib.mDaoSession);
        // The config request must be the first request of all.
        assertTrue(server.requestedPaths().get(0).contains("act=getconf"));
        assertEquals("5fd3c6a3742a546978c5c5a1", UMConfigure.appKey());
        assertEquals("com.huawei.appmarket_v2", UMConfigure.channel());

        // No lock screen after 19 minutes. It must come within the 20th minute, as an automatic
        // lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent lock = shadowOf(app).getNextStartedActivity();
        say("after 20 minutes of play: " + lock.getComponent().getShortClassName() + " isAuto=" + lock.getBooleanExtra("isAuto", false));
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("isAuto", false));

        // The shown-dialog count covers the first two launches. It stays at 2, so consent is not
        // asked again once agreed.
        Robolectric.buildActivity(AppActivity.class).setup();
        say("launch 3: consent shown: " + (ShadowDialog.getShownDialogs().size() > 2));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        server.stop();
    }
}

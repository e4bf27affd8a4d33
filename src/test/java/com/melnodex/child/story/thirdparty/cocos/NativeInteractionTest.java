package com.melnodex.child.story.thirdparty.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnodex.child.story.parent.LockActivity;
import com.melnodex.child.story.util.PrivacyUtils;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.ui.activity.ShortVideoActivity;
import com.melnodex.video.ui.activity.VideoListActivity;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.melnodex.video.ui.view.AdContainerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import common.lib.base.file.FileUtils;
import common.lib.base.util.PrefUtils;
import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FeedbackActivity;
import org.cocos2dx.javascript.WebViewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ContentServer;
import standin.StandIn;

/** The game's scripts call these static methods through the engine, once the player has agreed. */
@RunWith(RobolectricTestRunner.class)
public class NativeInteractionTest {
    private ContentServer server;
    private App app;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        app = App.getInstance();
        game = StandIn.startGame();
        // DuoVideoLib fetches the config only at its first start in this JVM: each test fetches it anew
        AppConfig.fetchConfig();
        // Waits until the fetched config has been applied, seen by install type 1.
        StandIn.await(() -> AppConfig.INSTALL_TYPE == 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        // Compares only the class name of the intent's target.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals("com.melnodex.games.candyroom", NativeInteraction.getPkg());
        assertEquals(2300, NativeInteraction.getVersionCode());
        assertEquals("en", NativeInteraction.getLan());
        // The default locale is JVM-wide. It is set back to US so later checks and tests see
        // English.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh", NativeInteraction.getLan());
        Locale.setDefault(Locale.US);
        assertEquals("{\"width\":470,\"height\":320}", NativeInteraction.getScreenSize());
        assertFalse(NativeInteraction.isPad());
        assertFalse(NativeInteraction.isFullScreenDevice());
        assertTrue(NativeInteraction.isNetworkConnected());
        assertEquals(ConnectivityManager.TYPE_MOBILE, NativeInteraction.getConnectedType());

        // With no active network, the call reports not connected and type -1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NativeInteraction.isNetworkConnected());
        assertEquals(-1, NativeInteraction.getConnectedType());

        // A game activity is built after each qualifier change, and isPad is asked only after
        // that.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp-xlarge");
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(NativeInteraction.isPad());
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-normal");
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(NativeInteraction.isPad());
        assertTrue(NativeInteraction.isFullScreenDevice());
    }

    /** The config a next start applies from the store, with no server reachable. */
    private static void configure(String json) {
        PrefUtils.putString("DUO_CONFIG_JSON", json);
        // The store is written first, so the fetch against an unreachable host falls back to this
        // JSON.
        StandIn.pointAppAt(StandIn.DEAD_HOST);
        AppConfig.fetchConfig();
    }

    @Test
    public void configAnswersComeFromTheFetchedConfig() {
        assertFalse(NativeInteraction.adEnable());
        assertTrue(NativeInteraction.isSupportVideo());
        assertEquals(1, NativeInteraction.installType());
        assertTrue(NativeInteraction.OpenPraise());
        assertEquals("10010", NativeInteraction.getAdId());

        // Each key changes one answer. The ad id is not checked after the change.
        configure("{\"adEnable\":1,\"venable\":0,\"installtype\":2,\"praise\":0}");
        assertTrue(NativeInteraction.adEnable());
        assertFalse(NativeInteraction.isSupportVideo());
        assertEquals(2, NativeInteraction.installType());
        assertFalse(NativeInteraction.OpenPraise());
    }

    @Test
    public void filesAreSavedReadEditedAndLookedUp() throws Exception {
        NativeInteraction.saveToFile("progress.json", "{\"level\":3}");
        // The second save replaces the first content and does not add to it.
        NativeInteraction.saveToFile("progress.json", "{\"level\":4}");
        assertEquals("{\"level\":4}", NativeInteraction.readFile("progress.json"));

        // The key path and the key:value pairs are separated by "|". The edited copy goes next to
        // the image disk cache under the name returned.
        assertEquals("spineboy.json.out", NativeInteraction.chgJsog("spineboy.json", "skins|default", "hat:red|shoes:blue"));
        File edited = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "spineboy.json.out");
        JSONObject skin = new JSONObject(FileUtils.readText(edited.getPath())).getJSONObject("skins").getJSONObject("default");
        assertEquals("red", skin.getString("hat"));
        assertEquals("blue", skin.getString("shoes"));
        // A path that does not exist gives null.
        assertNull(NativeInteraction.chgJsog("spineboy.json", "skins|nosuch", "hat:red"));

        String pic = server.url() + "/img/301.png";
        // The first lookup only starts the download. Once the image is cached, the lookup returns
        // its file name, not a full path.
        assertNull(NativeInteraction.getImgLocalPath(pic));
        StandIn.await(() -> NativeInteraction.getImgLocalPath(pic) != null);
        assertEquals(ImageLoader.getInstance().getDiskCache().get(pic).getName(), NativeInteraction.getImgLocalPath(pic));

        // Robolectric cannot decode an image file at SDK 35, so only the media scan is checked, with a file not yet there
        File shot = new File(app.getCacheDir(), "shot.png");
        NativeInteraction.saveImage(shot.getPath());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + shot.getPath(), scan.getDataString());
    }

    @Test
    public void screensOpenWithWhatTheyShow() {
        NativeInteraction.PlayVideo();
        assertOpens(VideoListActivity.class, nextStarted());
        NativeInteraction.startShortVideoActivity();
        assertOpens(ShortVideoActivity.class, nextStarted());
        NativeInteraction.PlayVideoById(302);
        Intent play = nextStarted();
        assertOpens(VideoPlayActivity.class, play);
        // The id passed in arrives as the "cid" extra.
        assertEquals(302, play.getIntExtra("cid", 0));
        NativeInteraction.showParentControl();
        assertOpens(LockActivity.class, nextStarted());
        NativeInteraction.startFeedbackActivity();
        assertOpens(FeedbackActivity.class, nextStarted());

        String pkg = app.getPackageName();
        NativeInteraction.startAgreementActivity();
        Intent agreement = nextStarted();
        assertOpens(WebViewActivity.class, agreement);
        assertEquals(PrivacyUtils.USER_YOU_LIANG_URL + pkg, agreement.getStringExtra("url"));
        assertEquals("用户协议", agreement.getStringExtra("title"));
        NativeInteraction.starPolicyActivity();
        Intent policy = nextStarted();
        assertEquals(PrivacyUtils.YOU_LIANG_URL + pkg, policy.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, policy).setup().get();
        assertEquals("隐私政策", page.getTitle());
        // The WebView is the only child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PrivacyUtils.YOU_LIANG_URL + pkg, shadowOf(web).getLastLoadedUrl());

        // With the "bbk" channel, policy and agreement open through ACTION_VIEW instead of
        // WebViewActivity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("UMENG_CHANNEL", "bbk");
        NativeInteraction.starPolicyActivity();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PrivacyUtils.YOU_LIANG_URL + pkg, browser.getDataString());
        NativeInteraction.startAgreementActivity();
        assertEquals(PrivacyUtils.USER_YOU_LIANG_URL + pkg, nextStarted().getDataString());
    }

    @Test
    public void marketCallsSendTheMarketIntent() {
        String farm = "com.melnodex.games.ddfarm";
        assertFalse(NativeInteraction.IsAppInstalled(farm));
        PackageInfo installed = new PackageInfo();
        installed.packageName = farm;
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertTrue(NativeInteraction.IsAppInstalled(farm));

        // With no store app installed, a plain market URI is sent. Once com.huawei.appmarket is
        // installed, the intent targets that package.
        NativeInteraction.OpenMarket(farm);
        assertEquals("market://details?id=" + farm, nextStarted().getDataString());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        shadowOf(app.getPackageManager()).installPackage(market);
        NativeInteraction.OpenMarket(farm);
        assertEquals("com.huawei.appmarket", nextStarted().getPackage());

        // Praise turns OpenPraise off, so the request is made only once.
        assertTrue(NativeInteraction.OpenPraise());
        NativeInteraction.Praise();
        assertEquals("market://details?id=com.melnodex.games.candyroom", nextStarted().getDataString());
        assertFalse(NativeInteraction.OpenPraise());
    }

    @Test
    public void toastDialogAndVibration() {
        NativeInteraction.toast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        NativeInteraction.alertDialog("提示", "过关啦", "好的", "cc.game.emit('alertClosed')");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("过关啦", shadowOf(alert).getMessage());
        // Nothing reaches the engine before the button is clicked.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().isEmpty());
        // the callback runs on the engine's GL thread: while that thread is busy, it waits there
        CountDownLatch frame = new CountDownLatch(1);
        // Holds the GL thread on the latch, so the click's script cannot run until countDown.
        game.runOnGLThread(() -> {
            try {
                frame.await();
            } catch (InterruptedException ignored) {
            }
        });
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click has happened, but the script is still queued behind the held frame.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().isEmpty());
        frame.countDown();
        StandIn.await(() -> !Cocos2dxJavascriptJavaBridge.evaluated().isEmpty());
        assertEquals(List.of("cc.game.emit('alertClosed')"), Cocos2dxJavascriptJavaBridge.evaluated());

        NativeInteraction.vibrateShort();
        // vibrateShort vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void umengEventsReachAnalytics() {
        NativeInteraction.UmengEvent("enter_game");
        NativeInteraction.UmengEvent("play_video", "301");
        // An event with a value is recorded as "name: value".
        assertEquals(List.of("enter_game", "play_video: 301"), MobclickAgent.events());
    }

    /**
     * Returns null while no banner has been added to the content frame.
     */
    private AdContainerView banner() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdContainerView) {
                return (AdContainerView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theBannerShowsOnlyWhenTheConfigEnablesAds() {
        NativeInteraction.showADBanner(true, 10, 20);
        // Ads are off in the default config, and a vbanner with enable 0 also keeps the banner
        // out.
        assertNull(banner());
        configure("{\"adEnable\":1,\"vbanner\":{\"enable\":0}}");
        NativeInteraction.showADBanner(true, 10, 20);
        assertNull(banner());

        configure("{\"adEnable\":1,\"vbanner\":{\"enable\":1}}");
        NativeInteraction.showADBanner(true, 10, 20);
        assertEquals(View.VISIBLE, banner().getVisibility());
        // The values passed, 10 and 20, are used as the position.
        assertEquals(10f, banner().getX(), 0);
        assertEquals(20f, banner().getY(), 0);
        NativeInteraction.showADBanner(false, 0.5f, 0.25f);
        assertEquals(View.GONE, banner().getVisibility());
        // Hiding also moves the banner: 0.5 gives x 160 here.
        assertEquals(160f, banner().getX(), 0);
    }
}

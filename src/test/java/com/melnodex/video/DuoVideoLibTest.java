package com.melnodex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.storage.ConfigStrings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DuoVideoLibTest {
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
    public void initReadsTheManifestMakesFoldersFetchesConfigAndOpensTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.startGame();

        assertEquals("com.melnodex.games.candyroom", DuoVideoLib.PACKAGE_NAME);
        assertEquals(2300, DuoVideoLib.VERSION);
        assertEquals("2.3.00", DuoVideoLib.VERSION_CODE);
        assertEquals("melnodex", DuoVideoLib.UMENG_CHANNEL);
        assertEquals("5f3a1c2b8e6d4a0012345678", DuoVideoLib.UMENG_KEY);

        File log = new File(ConfigStrings.getDir(ConfigStrings.DIR_LOG), "debug.log");
        assertTrue("the log folder is made under the external cache", log.exists());
        assertTrue(log.getPath().startsWith(app.getExternalCacheDir().getPath()));

        StandIn.await(() -> AppConfig.INSTALL_TYPE == 1);
        assertTrue(server.requestedPaths().get(0).contains("act=getconf"));

        assertTrue(app.getDatabasePath("video-db").exists());
        VideoAlbumDao dao = DuoVideoLib.mDaoSession.getVideoAlbumDao();
        dao.insertOrReplace(new VideoAlbum(302L, "动画", "p2", 1, "melnodex", 8, 5, true, 2000L));
        dao.detachAll();
        assertEquals("动画", dao.load(302L).name);
    }
}

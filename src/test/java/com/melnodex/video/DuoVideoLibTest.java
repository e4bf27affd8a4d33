package com.melnodex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.config.AppConfig;
import com.melnodex.video.db.greendao.DaoMaster;
import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.storage.ConfigStrings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.greendao.database.StandardDatabase;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ContentServer;
import standin.StandIn;

/**
 * Start-up of the library: manifest values, folders, config fetch and database, each checked after
 * StandIn.startGame has run.
 */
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
        // the next test starts the library anew in this JVM
        ReflectionHelpers.setStaticField(DuoVideoLib.class, "inited", false);
    }

    @Test
    public void initReadsTheManifestMakesFoldersFetchesConfigAndOpensTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.startGame();

        // Start-up reads these, so they hold only after startGame.
        assertEquals("com.melnodex.games.candyroom", DuoVideoLib.PACKAGE_NAME);
        assertEquals(2300, DuoVideoLib.VERSION);
        assertEquals("2.3.00", DuoVideoLib.VERSION_CODE);
        assertEquals("melnodex", DuoVideoLib.UMENG_CHANNEL);
        assertEquals("5f3a1c2b8e6d4a0012345678", DuoVideoLib.UMENG_KEY);

        File log = new File(ConfigStrings.getDir(ConfigStrings.DIR_LOG), "debug.log");
        assertTrue("the log folder is made under the external cache", log.exists());
        assertTrue(log.getPath().startsWith(app.getExternalCacheDir().getPath()));

        // The config fetch runs in the background. INSTALL_TYPE becomes 1 once its answer is
        // applied, and getconf must be the first request made.
        StandIn.await(() -> AppConfig.INSTALL_TYPE == 1);
        assertTrue(server.requestedPaths().get(0).contains("act=getconf"));

        assertTrue(app.getDatabasePath("video-db").exists());
        VideoAlbumDao dao = DuoVideoLib.mDaoSession.getVideoAlbumDao();
        dao.insertOrReplace(new VideoAlbum(302L, "动画", "p2", 1, "melnodex", 8, 5, true, 2000L));
        // detachAll empties the session's identity scope, so load below reads the row from the
        // database instead of handing back the same object.
        dao.detachAll();
        assertEquals("动画", dao.load(302L).name);
    }

    @Test
    public void anUpgradeOfTheDatabaseKeepsTheOpenedAlbums() {
        Application app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("video-db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        VideoAlbumDao.createTable(new StandardDatabase(old), false);
        // The values follow the table's column order, and the boolean column takes 1.
        old.execSQL("INSERT INTO VIDEO_ALBUM VALUES (302, '动画', 'p2', 1, 'melnodex', 8, 5, 1, 2000)");
        // This is one below the current schema version, so startGame takes the upgrade path, and
        // that path must keep this row.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        StandIn.startGame();
        assertEquals("动画", DuoVideoLib.mDaoSession.getVideoAlbumDao().load(302L).name);
    }

    @Test
    public void withoutSharedStorageNoSdCardFolderIsGiven() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Cleared so that getDir works out the path again, now under the unmounted state.
        ConfigStrings.mSdcardPath = null;
        assertNull(ConfigStrings.getDir(ConfigStrings.DIR_SD_CARD));
    }

    @Test
    public void withoutSharedStorageTheWorkingFolderIsNotSet() {
        Application app = RuntimeEnvironment.getApplication();
        // This context has no external cache folder, so initBaseDir must return false.
        DuoVideoLib.CONTEXT = new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        assertFalse(ConfigStrings.initBaseDir());
    }
}

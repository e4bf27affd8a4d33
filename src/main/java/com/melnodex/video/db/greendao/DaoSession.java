/*
 * greenDAO session that wires its single DAO, the one for VideoAlbum. The constructor copies that
 * DAO's configuration from the map, gives the copy an identity scope of the requested type, builds
 * the DAO on it and registers it for the entity class.
 */
package com.melnodex.video.db.greendao;

import com.melnodex.video.bean.VideoAlbum;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The session of DaoMaster's schema: holds one VideoAlbumDao. */
public class DaoSession extends AbstractDaoSession {

    private final VideoAlbumDao videoAlbumDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The configuration is cloned so this session's identity scope stays its own; a map
        // without a VideoAlbumDao entry fails here with a NullPointerException.
        DaoConfig videoAlbumDaoConfig = daoConfigMap.get(VideoAlbumDao.class).clone();
        videoAlbumDaoConfig.initIdentityScope(type);

        videoAlbumDao = new VideoAlbumDao(videoAlbumDaoConfig, this);

        // Registration lets the base session's generic methods route VideoAlbum objects to this
        // DAO.
        registerDao(VideoAlbum.class, videoAlbumDao);
    }

    public VideoAlbumDao getVideoAlbumDao() {
        return videoAlbumDao;
    }
}

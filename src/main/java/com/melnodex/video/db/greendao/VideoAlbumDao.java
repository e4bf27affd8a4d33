/*
 * Maps VideoAlbum entities to the VIDEO_ALBUM SQLite table for the greenDAO base class: it
 * declares the column properties, creates and drops the table, binds entity fields into insert
 * statements and rebuilds entities from cursor rows. One column order is shared by four places:
 * the Properties ordinals, the CREATE TABLE text, the bind indexes (ordinal + 1) and the cursor
 * reads (offset + ordinal). Adding or moving a column means changing all four together. A null id
 * lets SQLite assign the key on insert, and updateKeyAfterInsert then copies it back to the
 * entity.
 */
package com.melnodex.video.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.video.bean.VideoAlbum;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideoAlbumDao extends AbstractDao<VideoAlbum, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "VIDEO_ALBUM";

    /**
     * Properties of entity VideoAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, stored in the "_id" column; ordinal 0 is cursor
         * offset + 0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        /**
         * Primitive fields such as this one map to NOT NULL columns, so they are bound and read
         * without null checks.
         */
        public final static Property Method = new Property(3, int.class, "method", false, "METHOD");
        public final static Property Restype = new Property(4, String.class, "restype", false, "RESTYPE");
        public final static Property Tracks = new Property(5, int.class, "tracks", false, "TRACKS");
        public final static Property Playcnt = new Property(6, int.class, "playcnt", false, "PLAYCNT");
        public final static Property IsHistory = new Property(7, boolean.class, "isHistory", false, "IS_HISTORY");
        public final static Property Timestamp = new Property(8, long.class, "timestamp", false, "TIMESTAMP");
    }

    public VideoAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public VideoAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id an alias of SQLite's rowid, so an insert that
        // leaves it unbound gets a generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PIC\" TEXT," + // 2: pic
                "\"METHOD\" INTEGER NOT NULL ," + // 3: method
                "\"RESTYPE\" TEXT," + // 4: restype
                "\"TRACKS\" INTEGER NOT NULL ," + // 5: tracks
                "\"PLAYCNT\" INTEGER NOT NULL ," + // 6: playcnt
                "\"IS_HISTORY\" INTEGER NOT NULL ," + // 7: isHistory
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 8: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoAlbum entity) {
        // Statements are reused across rows, so stale bindings must be cleared; otherwise a field
        // skipped below as null would reuse the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving parameter 1 unbound inserts NULL, which SQLite replaces with a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        stmt.bindLong(4, entity.getMethod());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(5, restype);
        }
        stmt.bindLong(6, entity.getTracks());
        stmt.bindLong(7, entity.getPlaycnt());
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsHistory() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset shifts every column index for result sets where this entity's columns do not
        // start at 0, e.g. offset 3 reads the key from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public boolean hasKey(VideoAlbum entity) {
        return entity.getId() != null;
    }
    
    /** @inheritdoc */
    @Override
    public VideoAlbum readEntity(Cursor cursor, int offset) {
        // Argument order must follow the VideoAlbum constructor, and each offset must follow the
        // column order in createTable.
        VideoAlbum entity = new VideoAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.getInt(offset + 3), // method
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // restype
            cursor.getInt(offset + 5), // tracks
            cursor.getInt(offset + 6), // playcnt
            cursor.getShort(offset + 7) != 0, // isHistory
            cursor.getLong(offset + 8) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoAlbum entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one, with the same null
        // handling as the constructor-based reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethod(cursor.getInt(offset + 3));
        entity.setRestype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTracks(cursor.getInt(offset + 5));
        entity.setPlaycnt(cursor.getInt(offset + 6));
        entity.setIsHistory(cursor.getShort(offset + 7) != 0);
        entity.setTimestamp(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VideoAlbum entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, e.g. rowId 5 sets getId() to
        // 5L so later updates can target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoAlbum entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that instances of this entity can be updated and
        // refreshed.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoAlbum entity) {
        // Same binding as the DatabaseStatement overload, written against the platform
        // SQLiteStatement; a column change must be copied into both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        stmt.bindLong(4, entity.getMethod());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(5, restype);
        }
        stmt.bindLong(6, entity.getTracks());
        stmt.bindLong(7, entity.getPlaycnt());
        stmt.bindLong(8, entity.getIsHistory() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
    }
    
}

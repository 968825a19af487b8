/*
 * Maps Track objects, each a saved position within an audio, to the TRACK table for greenDAO.
 * POSITION is the only column declared NOT NULL. The entity holds it as a primitive int, so it is
 * always bound and is read without a null check, while id and audioId may be NULL. _id has no
 * AUTOINCREMENT, so a track inserted with a null id gets whatever rowid SQLite chooses.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRACK" (user database): saved places in audios.
 */
public class TrackDao extends AbstractDao<Track, Long> {

    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AudioId = new Property(1, Long.class, "audioId", false, "AUDIO_ID");
        /**
         * int.class rather than Integer.class matches the NOT NULL column and the primitive field.
         */
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
    }

    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AUDIO_ID\" INTEGER," + // 1: audioId
                "\"POSITION\" INTEGER NOT NULL );"); // 2: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Track entity) {
        // Clearing first leaves a null id or audioId as NULL instead of an earlier value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(2, audioId);
        }
        // No null check is needed: the int field defaults to 0, so a Track whose position was
        // never set is stored as 0.
        stmt.bindLong(3, entity.getPosition());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Track entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(2, audioId);
        }
        // Must bind the same three values as the SQLiteStatement overload.
        stmt.bindLong(3, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // getInt needs no isNull check for position because the column is NOT NULL. Example: a row
        // (8, 15, 90000) gives a Track at 90000 ms of audio 15.
        Track entity = new Track( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // audioId
            cursor.getInt(offset + 2) // position
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Overwrites the fields in place. An audio already cached by Track.getAudio is kept even
        // if audioId changes.
        entity.setPosition(cursor.getInt(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(Track entity, long rowId) {
        // Copies the row id assigned on insert back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Track entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Track entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

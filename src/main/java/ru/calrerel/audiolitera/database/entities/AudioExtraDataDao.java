/*
 * Maps AudioExtraData objects to rows of the AUDIO_EXTRA_DATA table through the hooks the greenDAO
 * base class calls for inserts, loads and updates. Properties fixes each field's column index.
 * createTable lays the columns out in that order, both bindValues overloads write each field at
 * index plus one, and the readKey and readEntity methods read it back at offset plus index.
 * Nullable columns back boxed fields and stay NULL when the field is null; booleans are stored as
 * 1 or 0 and dates as epoch milliseconds. After an insert, the row id SQLite generated is written
 * back into audioId.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "AUDIO_EXTRA_DATA".
*/
public class AudioExtraDataDao extends AbstractDao<AudioExtraData, Long> {

    /**
     * Must match the quoted table name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "AUDIO_EXTRA_DATA";

    /**
     * Properties of entity AudioExtraData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: readers use offset + n and binders use n + 1.
         * Reordering a property means changing createTable, both bindValues overloads and both
         * readEntity methods together. Only this column is flagged as the key, and it is named
         * _id.
         */
        public final static Property AudioId = new Property(0, Long.class, "audioId", true, "_id");
        public final static Property BookId = new Property(1, long.class, "bookId", false, "BOOK_ID");
        public final static Property GenreId = new Property(2, long.class, "genreId", false, "GENRE_ID");
        public final static Property GenreType = new Property(3, int.class, "genreType", false, "GENRE_TYPE");
        public final static Property AudioPosition = new Property(4, int.class, "audioPosition", false, "AUDIO_POSITION");
        public final static Property LocalAudioVersion = new Property(5, Integer.class, "localAudioVersion", false, "LOCAL_AUDIO_VERSION");
        /**
         * A boxed Boolean gives three states: null is kept as SQL NULL, and true or false are
         * stored as 1 or 0.
         */
        public final static Property IsDownloaded = new Property(6, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property StorageType = new Property(7, int.class, "storageType", false, "STORAGE_TYPE");
        /**
         * Stored as the long from Date.getTime(), which is milliseconds since the epoch.
         */
        public final static Property DownloadDate = new Property(8, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
    }


    public AudioExtraDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * This DAO keeps no reference to the session and does not override attachEntity, so neither
     * constructor gives loaded entities a session.
     */
    public AudioExtraDataDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // For example, ifNotExists = true yields CREATE TABLE IF NOT EXISTS "AUDIO_EXTRA_DATA"
        // (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are exactly those backed by primitive fields, and the nullable ones
        // are backed by boxed fields. Because _id is INTEGER PRIMARY KEY, SQLite assigns a value
        // when none is bound on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_EXTRA_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: audioId
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
                "\"GENRE_ID\" INTEGER NOT NULL ," + // 2: genreId
                "\"GENRE_TYPE\" INTEGER NOT NULL ," + // 3: genreType
                "\"AUDIO_POSITION\" INTEGER NOT NULL ," + // 4: audioPosition
                "\"LOCAL_AUDIO_VERSION\" INTEGER," + // 5: localAudioVersion
                "\"IS_DOWNLOADED\" INTEGER," + // 6: isDownloaded
                "\"STORAGE_TYPE\" INTEGER NOT NULL ," + // 7: storageType
                "\"DOWNLOAD_DATE\" INTEGER);"); // 8: downloadDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_EXTRA_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioExtraData entity) {
        // The statement may be reused, so bindings are cleared first; a column skipped below for a
        // null field is then NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long audioId = entity.getAudioId();
        if (audioId != null) {
            // Left unbound when null so SQLite picks the row id on insert; updateKeyAfterInsert
            // then copies it into the entity.
            stmt.bindLong(1, audioId);
        }
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getGenreId());
        stmt.bindLong(4, entity.getGenreType());
        stmt.bindLong(5, entity.getAudioPosition());
 
        Integer localAudioVersion = entity.getLocalAudioVersion();
        if (localAudioVersion != null) {
            stmt.bindLong(6, localAudioVersion);
        }
 
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            // For example, TRUE binds 1 and FALSE binds 0; readEntity turns any non-zero value
            // back into true.
            stmt.bindLong(7, isDownloaded ? 1L: 0L);
        }
        stmt.bindLong(8, entity.getStorageType());
 
        Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(9, downloadDate.getTime());
        }
    }

    /**
     * Binds the same values as the SQLiteStatement overload, but through greenDAO's
     * DatabaseStatement wrapper. The two overloads must stay identical, or rows written through
     * one path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioExtraData entity) {
        stmt.clearBindings();
 
        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(1, audioId);
        }
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getGenreId());
        stmt.bindLong(4, entity.getGenreType());
        stmt.bindLong(5, entity.getAudioPosition());
 
        Integer localAudioVersion = entity.getLocalAudioVersion();
        if (localAudioVersion != null) {
            stmt.bindLong(6, localAudioVersion);
        }
 
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(7, isDownloaded ? 1L: 0L);
        }
        stmt.bindLong(8, entity.getStorageType());
 
        Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(9, downloadDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block in the cursor; offset lets the block
        // sit after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioExtraData readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because a primitive cursor getter cannot
        // return null. For example, NULL in IS_DOWNLOADED stays null here instead of becoming
        // false.
        AudioExtraData entity = new AudioExtraData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // audioId
            cursor.getLong(offset + 1), // bookId
            cursor.getLong(offset + 2), // genreId
            cursor.getInt(offset + 3), // genreType
            cursor.getInt(offset + 4), // audioPosition
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // localAudioVersion
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isDownloaded
            cursor.getInt(offset + 7), // storageType
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // downloadDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioExtraData entity, int offset) {
        // Overwrites an existing object in place, using the same column order and null handling as
        // the constructor variant.
        entity.setAudioId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.getLong(offset + 1));
        entity.setGenreId(cursor.getLong(offset + 2));
        entity.setGenreType(cursor.getInt(offset + 3));
        entity.setAudioPosition(cursor.getInt(offset + 4));
        entity.setLocalAudioVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsDownloaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setStorageType(cursor.getInt(offset + 7));
        entity.setDownloadDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioExtraData entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY, the insert's row id is the key value, so it can be
        // stored directly.
        entity.setAudioId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioExtraData entity) {
        // Returns null for a null entity, and also for an entity not yet given an id.
        if(entity != null) {
            return entity.getAudioId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioExtraData entity) {
        // A null audioId means no key has been set yet.
        return entity.getAudioId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps BookExtraData objects to rows of BOOK_EXTRA_DATA for greenDAO. createTable and dropTable
 * set up the schema, the two bindValues overloads write an entity's fields into a statement, and
 * readKey and the readEntity methods rebuild it from a cursor row. All of them share one column
 * order: Properties ordinals 0–2, statement bind positions 1–3 and cursor columns offset+0 to
 * offset+2 must stay in step. The key is not generated here; BookExtraData.createIfNotExists
 * supplies the book's id, and the primary key keeps each book to at most one row.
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
 * DAO for table "BOOK_EXTRA_DATA" (user database). The key is the book's id.
 */
public class BookExtraDataDao extends AbstractDao<BookExtraData, Long> {

    public static final String TABLENAME = "BOOK_EXTRA_DATA";

    /**
     * Properties of entity BookExtraData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LastListenAudioId = new Property(1, Long.class, "lastListenAudioId", false, "LAST_LISTEN_AUDIO_ID");
        public final static Property IsBookmark = new Property(2, Boolean.class, "isBookmark", false, "IS_BOOKMARK");
    }

    public BookExtraDataDao(DaoConfig config) {
        super(config);
    }

    public BookExtraDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite uses it as the rowid. An
        // explicit id, such as the book's id, is stored as given, and a null id gets the next free
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_EXTRA_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LAST_LISTEN_AUDIO_ID\" INTEGER," + // 1: lastListenAudioId
                "\"IS_BOOKMARK\" INTEGER);"); // 2: isBookmark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_EXTRA_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookExtraData entity) {
        // Clearing first leaves every parameter skipped below as SQL NULL, so a null field writes
        // NULL and not a value left over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long lastListenAudioId = entity.getLastListenAudioId();
        if (lastListenAudioId != null) {
            stmt.bindLong(2, lastListenAudioId);
        }
 
        Boolean isBookmark = entity.getIsBookmark();
        if (isBookmark != null) {
            // Booleans are stored as 0/1 integers; true binds 1, and readEntity turns any non-zero
            // value back into true.
            stmt.bindLong(3, isBookmark ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookExtraData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long lastListenAudioId = entity.getLastListenAudioId();
        if (lastListenAudioId != null) {
            stmt.bindLong(2, lastListenAudioId);
        }
 
        Boolean isBookmark = entity.getIsBookmark();
        if (isBookmark != null) {
            stmt.bindLong(3, isBookmark ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BookExtraData readEntity(Cursor cursor, int offset) {
        // A NULL IS_BOOKMARK stays null instead of becoming false, so getIsBookmark can return
        // null for a row written with a null flag.
        BookExtraData entity = new BookExtraData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // lastListenAudioId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // isBookmark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookExtraData entity, int offset) {
        // Refreshes an existing object in place and is used because isEntityUpdateable returns
        // true; it must read the same columns in the same order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastListenAudioId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIsBookmark(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(BookExtraData entity, long rowId) {
        // After an insert, the rowid SQLite used becomes the entity's id; when the book's id was
        // bound explicitly, the rowid equals that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookExtraData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookExtraData entity) {
        // A null id means the row has not been stored yet, which lets greenDAO choose between
        // inserting and updating.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

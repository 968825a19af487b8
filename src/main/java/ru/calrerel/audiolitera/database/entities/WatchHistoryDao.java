/*
 * Maps WatchHistory rows, each an id paired with a watched book id, to the WATCH_HISTORY table for
 * greenDAO. The book itself is not stored here; WatchHistory.getBook looks it up by bookId. Both
 * columns are nullable. Properties, createTable, bindValues and readEntity all share the order id,
 * book id.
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
 * DAO for table "WATCH_HISTORY" (user database). Ids grow with insertion, so the newest row has the highest id.
 */
public class WatchHistoryDao extends AbstractDao<WatchHistory, Long> {

    public static final String TABLENAME = "WATCH_HISTORY";

    /**
     * Properties of entity WatchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
    }

    public WatchHistoryDao(DaoConfig config) {
        super(config);
    }

    public WatchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids from being reused after rows are deleted. That is what keeps the
        // highest id on the newest row even after deletions.
        db.execSQL("CREATE TABLE " + constraint + "\"WATCH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER);"); // 1: bookId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WatchHistory entity) {
        // Clears earlier bindings, so a null bookId is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns the next AUTOINCREMENT id. Example: if
            // ids 1 to 5 were used and 5 was deleted, the next insert still gets 6.
            stmt.bindLong(1, id);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WatchHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WatchHistory readEntity(Cursor cursor, int offset) {
        // Example: a row (12, 40) gives a WatchHistory with id 12 for book 40; the book is not
        // loaded until getBook is called.
        WatchHistory entity = new WatchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // bookId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WatchHistory entity, int offset) {
        // Overwrites both fields in place. A book already cached by getBook stays even if bookId
        // changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(WatchHistory entity, long rowId) {
        // Copies the assigned id back so the entity addresses its new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WatchHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WatchHistory entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

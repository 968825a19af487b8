/*
 * Stores Pay rows in PAY: one row per paid book, keyed by the book's id, with a creation time and
 * two flags. bindValues stores the Date as its millisecond count and each Boolean as 1 or 0,
 * leaving null fields NULL. readEntity reverses this, and any nonzero flag value reads as true.
 * Because the key is the book id itself, a second plain insert for the same book breaks the
 * primary key. A row inserted with a null bookId gets a rowid from SQLite, which
 * updateKeyAfterInsert copies into bookId.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAY" (user database). The key is the paid book's id.
 */
public class PayDao extends AbstractDao<Pay, Long> {

    public static final String TABLENAME = "PAY";

    /**
     * Properties of entity Pay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id but holds the book id, and it is declared INTEGER PRIMARY
         * KEY without AUTOINCREMENT.
         */
        public final static Property BookId = new Property(0, Long.class, "bookId", true, "_id");
        public final static Property Created = new Property(1, java.util.Date.class, "created", false, "CREATED");
        public final static Property IsPromo = new Property(2, Boolean.class, "isPromo", false, "IS_PROMO");
        public final static Property IsWatched = new Property(3, Boolean.class, "isWatched", false, "IS_WATCHED");
    }

    public PayDao(DaoConfig config) {
        super(config);
    }

    public PayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four columns follow the Properties ordinals 0 to 3; CREATED and both flags are
        // INTEGER because they are stored as numbers.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: bookId
                "\"CREATED\" INTEGER," + // 1: created
                "\"IS_PROMO\" INTEGER," + // 2: isPromo
                "\"IS_WATCHED\" INTEGER);"); // 3: isWatched
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Pay entity) {
        stmt.clearBindings();
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(1, bookId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            // getTime gives milliseconds since the epoch, and readEntity rebuilds the Date from
            // the same number, so the round trip keeps millisecond precision.
            stmt.bindLong(2, created.getTime());
        }
 
        Boolean isPromo = entity.getIsPromo();
        if (isPromo != null) {
            // true becomes 1 and false becomes 0; a null flag stays NULL and reads back as null,
            // not false.
            stmt.bindLong(3, isPromo ? 1L: 0L);
        }
 
        Boolean isWatched = entity.getIsWatched();
        if (isWatched != null) {
            stmt.bindLong(4, isWatched ? 1L: 0L);
        }
    }

    /**
     * Same conversions as the SQLiteStatement version; the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Pay entity) {
        stmt.clearBindings();
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(1, bookId);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(2, created.getTime());
        }
 
        Boolean isPromo = entity.getIsPromo();
        if (isPromo != null) {
            stmt.bindLong(3, isPromo ? 1L: 0L);
        }
 
        Boolean isWatched = entity.getIsWatched();
        if (isWatched != null) {
            stmt.bindLong(4, isWatched ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Pay readEntity(Cursor cursor, int offset) {
        // Example: a stored 1 in IS_PROMO gives getShort 1, so isPromo is true; 0 gives false, and
        // NULL gives null.
        Pay entity = new Pay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // bookId
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isPromo
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isWatched
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Pay entity, int offset) {
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setIsPromo(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsWatched(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Pay entity, long rowId) {
        // The rowid SQLite assigned becomes the bookId; when bookId was bound, the rowid equals
        // it.
        entity.setBookId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Pay entity) {
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Pay entity) {
        return entity.getBookId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

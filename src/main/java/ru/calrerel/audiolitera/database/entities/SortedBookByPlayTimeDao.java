/*
 * Moves SortedBookByPlayTime objects to and from SORTED_BOOK_BY_PLAY_TIME, one row per book id and
 * genre id, with the book's BOOK_INDEX in that genre. The Properties ordinals fix the layout
 * shared by every method. Column n is declared nth in createTable, bound at parameter n+1 in
 * bindValues, and read from offset+n in readEntity and readKey. After an insert,
 * updateKeyAfterInsert writes the new rowid into the entity, which getKey and hasKey then report.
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
 * DAO for table "SORTED_BOOK_BY_PLAY_TIME": the server's order of a genre's books, BOOK_INDEX from 0.
 */
public class SortedBookByPlayTimeDao extends AbstractDao<SortedBookByPlayTime, Long> {

    public static final String TABLENAME = "SORTED_BOOK_BY_PLAY_TIME";

    /**
     * Properties of entity SortedBookByPlayTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make _id the key, which is what readKey and getKey return.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
        public final static Property GenreId = new Property(2, Long.class, "genreId", false, "GENRE_ID");
        public final static Property BookIndex = new Property(3, Integer.class, "bookIndex", false, "BOOK_INDEX");
    }

    public SortedBookByPlayTimeDao(DaoConfig config) {
        super(config);
    }

    public SortedBookByPlayTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true inserts IF NOT EXISTS, so an existing table is kept; false lets execSQL
        // throw instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, so generated ids only grow and are
        // not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"SORTED_BOOK_BY_PLAY_TIME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER," + // 1: bookId
                "\"GENRE_ID\" INTEGER," + // 2: genreId
                "\"BOOK_INDEX\" INTEGER);"); // 3: bookIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; DaoMaster's upgrade passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SORTED_BOOK_BY_PLAY_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SortedBookByPlayTime entity) {
        // Reset first because the compiled statement is reused; skipped null fields then bind as
        // NULL instead of the last entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(3, genreId);
        }
 
        Integer bookIndex = entity.getBookIndex();
        if (bookIndex != null) {
            // Example: bookIndex 2 is bound as 2L at parameter 4, the BOOK_INDEX column.
            stmt.bindLong(4, bookIndex);
        }
    }

    /**
     * Same steps for greenDAO's DatabaseStatement; a change to one version must go into both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SortedBookByPlayTime entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(3, genreId);
        }
 
        Integer bookIndex = entity.getBookIndex();
        if (bookIndex != null) {
            stmt.bindLong(4, bookIndex);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SortedBookByPlayTime readEntity(Cursor cursor, int offset) {
        // Example: if this entity's columns start at zero-based column 3 of a joined cursor,
        // offset is 3 and bookIndex comes from column 6.
        SortedBookByPlayTime entity = new SortedBookByPlayTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // genreId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // bookIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SortedBookByPlayTime entity, int offset) {
        // Overwrites all fields of the given object, nulls included, so nothing from its previous
        // state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGenreId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setBookIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(SortedBookByPlayTime entity, long rowId) {
        // Stores the SQLite rowid as id; getKey returns it from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SortedBookByPlayTime entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SortedBookByPlayTime entity) {
        // Unlike getKey, this dereferences entity directly, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Stores book-to-genre links in table JOIN_BOOKS_WITH_GENRES through greenDAO's AbstractDao. The
 * Properties order id, bookId, genreId is shared by createTable, the two bindValues methods and
 * the two readEntity methods: ordinal n binds to parameter n+1 and is read from cursor column
 * offset+n. An insert binds the values, and then updateKeyAfterInsert stores the new row id in the
 * entity. The DaoSession passed to the constructor goes only to the base class.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class JoinBooksWithGenresDao extends AbstractDao<JoinBooksWithGenres, Long> {

    public static final String TABLENAME = "JOIN_BOOKS_WITH_GENRES";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
        public final static Property GenreId = new Property(2, Long.class, "genreId", false, "GENRE_ID");
    }


    public JoinBooksWithGenresDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public JoinBooksWithGenresDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_BOOKS_WITH_GENRES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER," + // 1: bookId
                "\"GENRE_ID\" INTEGER);"); // 2: genreId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_BOOKS_WITH_GENRES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinBooksWithGenres entity) {
        // Clears earlier parameters so that fields skipped for being null bind as SQL NULL; for
        // example, a link with a null genreId inserts NULL into GENRE_ID.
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
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinBooksWithGenres entity) {
        // Kept identical to the SQLiteStatement version above.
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
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset, and a NULL value gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JoinBooksWithGenres readEntity(Cursor cursor, int offset) {
        // Columns offset, offset+1 and offset+2 give id, bookId and genreId; offset is nonzero
        // when this row is part of a wider cursor.
        JoinBooksWithGenres entity = new JoinBooksWithGenres( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // genreId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JoinBooksWithGenres entity, int offset) {
        // Refreshes an existing object in place, using the same mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGenreId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(JoinBooksWithGenres entity, long rowId) {
        // Writes the assigned row id back, so the entity now has a key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JoinBooksWithGenres entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(JoinBooksWithGenres entity) {
        // Throws NullPointerException on a null entity, whereas getKey returns null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps Creator rows of the CREATOR table to objects and back for greenDAO, and looks up a book's
 * creators by type. The bind and read methods share one column order: Properties ordinals 0–4,
 * bind positions 1–5 and cursor offsets +0 to +4. attachEntity hands the DaoSession to each entity
 * greenDAO attaches, which is what lets Creator.getBookCount run its raw count query.
 * _queryBook_Creators builds its query once and then gives each thread its own copy with the book
 * id and type filled in.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "CREATOR".
 */
public class CreatorDao extends AbstractDao<Creator, Long> {

    public static final String TABLENAME = "CREATOR";

    /**
     * Properties of entity Creator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property BookId = new Property(3, Long.class, "bookId", false, "BOOK_ID");
        public final static Property PublisherId = new Property(4, Long.class, "publisherId", false, "PUBLISHER_ID");
    }

    /**
     * Kept only so attachEntity can pass it to each Creator. It stays null when the one-argument
     * constructor is used, and getBookCount then throws on entities attached through this DAO.
     */
    private DaoSession daoSession;

    public CreatorDao(DaoConfig config) {
        super(config);
    }

    public CreatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing an id, even that of a deleted row, so ids only
        // grow in insertion order. BOOK_ID and PUBLISHER_ID are plain integers with no foreign-key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"CREATOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"BOOK_ID\" INTEGER," + // 3: bookId
                "\"PUBLISHER_ID\" INTEGER);"); // 4: publisherId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CREATOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Creator entity) {
        // Clearing leaves any null field bound as SQL NULL; a null id then lets SQLite assign the
        // next id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(4, bookId);
        }
 
        Long publisherId = entity.getPublisherId();
        if (publisherId != null) {
            stmt.bindLong(5, publisherId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Creator entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(4, bookId);
        }
 
        Long publisherId = entity.getPublisherId();
        if (publisherId != null) {
            stmt.bindLong(5, publisherId);
        }
    }

    @Override
    protected final void attachEntity(Creator entity) {
        // Handing over the session after the base work is what getBookCount checks before it
        // queries; without it the entity counts as detached.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Creator readEntity(Cursor cursor, int offset) {
        // The offset lets a Creator be read from a wider joined row, where its five columns start
        // at that position.
        Creator entity = new Creator( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // bookId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // publisherId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Creator entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPublisherId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(Creator entity, long rowId) {
        // The rowid SQLite assigned becomes the id, so a Creator inserted with a null id knows its
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Creator entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Creator entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the creators of one type (0 author, 1 reader, 2 publisher) of a Book. */
    public List<Creator> _queryBook_Creators(Long bookId, Integer type) {
        // The lock guards only the one-time build of the shared query; without it two threads
        // arriving together could each build one, and one would overwrite the other.
        synchronized (this) {
            if (book_CreatorsQuery == null) {
                QueryBuilder<Creator> queryBuilder = queryBuilder();
                // The eq(null) values are placeholders for parameter 0 (book id) and parameter 1
                // (type), which are filled in on each call below.
                queryBuilder.where(Properties.BookId.eq(null), Properties.Type.eq(null));
                // T is the alias greenDAO gives the CREATOR table in its queries. Ordering by id
                // returns creators in the order they were inserted, because AUTOINCREMENT ids only
                // grow.
                queryBuilder.orderRaw("T.'_id' ASC");
                book_CreatorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query object, so setting parameters here
        // cannot change a list another thread is running. For example, bookId 7 and type 1 return
        // the readers of book 7, lowest id first.
        Query<Creator> query = book_CreatorsQuery.forCurrentThread();
        query.setParameter(0, bookId);
        query.setParameter(1, type);
        return query.list();
    }

    /**
     * Built on the first call to _queryBook_Creators and reused afterwards; it is only assigned
     * inside the synchronized block.
     */
    private Query<Creator> book_CreatorsQuery;

}

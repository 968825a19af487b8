/*
 * Maps TagBookV2 link rows, each a tag id and a book id, to the TAG_BOOK_V2 table. Unlike the
 * plain DAOs, it keeps the DaoSession and hands it to each entity it attaches. That session is
 * what lets TagBookV2.getTag load the Tag and getBookCount run its COUNT query; without it both
 * throw DaoException. Properties, createTable, bindValues and readEntity all share the column
 * order.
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
 * DAO for table "TAG_BOOK_V2". Raw queries read its columns by position: id, tag id, book id.
 */
public class TagBookV2Dao extends AbstractDao<TagBookV2, Long> {

    public static final String TABLENAME = "TAG_BOOK_V2";

    /**
     * Properties of entity TagBookV2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TagId = new Property(1, Long.class, "tagId", false, "TAG_ID");
        public final static Property BookId = new Property(2, Long.class, "bookId", false, "BOOK_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attached entities get a null session.
     */
    private DaoSession daoSession;

    public TagBookV2Dao(DaoConfig config) {
        super(config);
    }

    /**
     * Use this constructor when entities need to resolve their tag or count books.
     */
    public TagBookV2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means the id of a deleted link is never handed out again to a new link.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG_BOOK_V2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TAG_ID\" INTEGER," + // 1: tagId
                "\"BOOK_ID\" INTEGER);"); // 2: bookId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG_BOOK_V2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TagBookV2 entity) {
        // Clears old bindings so that a null tagId or bookId is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(2, tagId);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(3, bookId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TagBookV2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(2, tagId);
        }
 
        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(3, bookId);
        }
    }

    @Override
    protected final void attachEntity(TagBookV2 entity) {
        // Runs greenDAO's own attach step first and then gives the entity the session; greenDAO
        // calls this for entities it loads or inserts.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TagBookV2 readEntity(Cursor cursor, int offset) {
        // The constructor leaves the entity's session null until attachEntity sets it.
        TagBookV2 entity = new TagBookV2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tagId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // bookId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TagBookV2 entity, int offset) {
        // Overwrites the ids in place. The cached tag stays, and getTag reloads it only when tagId
        // no longer matches the key it was loaded for.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(TagBookV2 entity, long rowId) {
        // Copies the new row id into the entity so its id matches the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TagBookV2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TagBookV2 entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Stores JoinBannersWithBooks links in table JOIN_BANNERS_WITH_BOOKS through greenDAO's
 * AbstractDao. Properties fixes the order id, bookId, bannerId, and createTable, both bindValues
 * methods and both readEntity methods rely on that order. A field with ordinal n binds to
 * parameter n+1 and is read from cursor column offset+n. After an insert, updateKeyAfterInsert
 * writes the new row id back into the entity. This DAO keeps no DaoSession, so loaded entities are
 * not given one.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class JoinBannersWithBooksDao extends AbstractDao<JoinBannersWithBooks, Long> {

    public static final String TABLENAME = "JOIN_BANNERS_WITH_BOOKS";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
        public final static Property BannerId = new Property(2, Long.class, "bannerId", false, "BANNER_ID");
    }

    public JoinBannersWithBooksDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class, and this DAO keeps no reference to it.
     */
    public JoinBannersWithBooksDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_BANNERS_WITH_BOOKS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER," + // 1: bookId
                "\"BANNER_ID\" INTEGER);"); // 2: bannerId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_JOIN_BANNERS_WITH_BOOKS_BOOK_ID_BANNER_ID ON \"JOIN_BANNERS_WITH_BOOKS\"" +
                " (\"BOOK_ID\" ASC,\"BANNER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Dropping the table also removes the unique index created with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")  + "\"JOIN_BANNERS_WITH_BOOKS\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt,
                                    JoinBannersWithBooks entity) {
        // Resets all three parameters so that a field skipped below stays NULL instead of keeping
        // the previous entity's value; for example, a null bannerId leaves parameter 3 NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }

        Long bannerId = entity.getBannerId();
        if (bannerId != null) {
            stmt.bindLong(3, bannerId);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinBannersWithBooks entity) {
        // Must bind exactly like the SQLiteStatement variant above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }

        Long bannerId = entity.getBannerId();
        if (bannerId != null) {
            stmt.bindLong(3, bannerId);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset, and a NULL value reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public JoinBannersWithBooks readEntity(Cursor cursor, int offset) {
        // With offset k, id, bookId and bannerId come from columns k, k+1 and k+2, and each NULL
        // becomes null rather than 0.
        JoinBannersWithBooks entity = new JoinBannersWithBooks( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bookId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // bannerId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, JoinBannersWithBooks entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same mapping as
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBannerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(JoinBannersWithBooks entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so hasKey then returns true for it.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(JoinBannersWithBooks entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(JoinBannersWithBooks entity) {
        // A null entity throws NullPointerException here, while getKey returns null for it.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps JoinGenresWithBanners objects to rows of JOIN_GENRES_WITH_BANNERS, each linking one genre
 * id to one banner id with an order number. The Properties ordinals fix one column order used
 * everywhere. createTable declares the columns in that order, bindValues binds field n at
 * parameter n+1, and the read methods take field n from cursor column offset+n. Inserts run
 * bindValues and then updateKeyAfterInsert, which copies the generated rowid back into the entity;
 * reads go through readKey and readEntity.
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
 * DAO for genre-banner links with their order number.
 */
public class JoinGenresWithBannersDao extends AbstractDao<JoinGenresWithBanners, Long> {

    public static final String TABLENAME = "JOIN_GENRES_WITH_BANNERS";

    /**
     * Properties of entity JoinGenresWithBanners.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; _id is the SQLite rowid alias because the column is
         * declared INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GenreId = new Property(1, Long.class, "genreId", false, "GENRE_ID");
        public final static Property BannerId = new Property(2, Long.class, "bannerId", false, "BANNER_ID");
        public final static Property OrderNumber = new Property(3, Integer.class, "orderNumber", false, "ORDER_NUMBER");
    }

    public JoinGenresWithBannersDao(DaoConfig config) {
        super(config);
    }

    public JoinGenresWithBannersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For true the statement begins CREATE TABLE IF NOT EXISTS "JOIN_GENRES_WITH_BANNERS"; for
        // false it is plain CREATE TABLE, which throws if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; the column order here
        // must match the Properties ordinals, since reads use those positions.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_GENRES_WITH_BANNERS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GENRE_ID\" INTEGER," + // 1: genreId
                "\"BANNER_ID\" INTEGER," + // 2: bannerId
                "\"ORDER_NUMBER\" INTEGER);"); // 3: orderNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_GENRES_WITH_BANNERS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinGenresWithBanners entity) {
        // The statement is reused from entity to entity, so clearing first makes each null field
        // below go in as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is the _id column; on insert a null id leaves it NULL and SQLite picks
            // the next rowid.
            stmt.bindLong(1, id);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(2, genreId);
        }
 
        Long bannerId = entity.getBannerId();
        if (bannerId != null) {
            stmt.bindLong(3, bannerId);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(4, orderNumber);
        }
    }

    /**
     * Same binding as above for greenDAO's own statement wrapper; the two versions must change
     * together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinGenresWithBanners entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(2, genreId);
        }
 
        Long bannerId = entity.getBannerId();
        if (bannerId != null) {
            stmt.bindLong(3, bannerId);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(4, orderNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JoinGenresWithBanners readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start: if the first four columns of a cursor
        // belong to another entity, offset is 4 and bannerId comes from column 6.
        JoinGenresWithBanners entity = new JoinGenresWithBanners( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // genreId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bannerId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // orderNumber
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinGenresWithBanners entity, int offset) {
        // Overwrites every field of an existing object, nulls included, so stale values never
        // survive a re-read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGenreId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBannerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrderNumber(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(JoinGenresWithBanners entity, long rowId) {
        // rowId is the _id SQLite assigned, so writing it back lets later updates and deletes of
        // the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinGenresWithBanners entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinGenresWithBanners entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

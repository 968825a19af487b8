/*
 * Maps Banner objects to rows of the BANNER table, and finds the banners linked to a genre through
 * the JoinGenresWithBanners table. The greenDAO base class calls the bind and read hooks, which
 * use each Properties ordinal as the column position, plus one when binding. All four columns are
 * nullable and stay unbound when the field is null. attachEntity gives each loaded Banner the
 * DAO's session, so the entity's relation getter and its delete, update and refresh work; the DAO
 * holds a session only when the two-argument constructor is used. The genre query is built once,
 * cached, and given a new parameter on each call.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "BANNER".
*/
public class BannerDao extends AbstractDao<Banner, Long> {

    public static final String TABLENAME = "BANNER";

    /**
     * Properties of entity Banner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the column positions used by createTable, bindValues (ordinal + 1) and
         * readEntity (offset + ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property CoverId = new Property(2, Long.class, "coverId", false, "COVER_ID");
        public final static Property CoverVersion = new Property(3, Integer.class, "coverVersion", false, "COVER_VERSION");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity then passes null to each
     * Banner, whose getBooksWithThisBanner, delete, update and refresh throw DaoException as
     * detached.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by _queryGenre_BannersWithThisGenre on first use and shared by all later calls;
     * access is guarded by synchronizing on this DAO.
     */
    private Query<Banner> genre_BannersWithThisGenreQuery;

    public BannerDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public BannerDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, which matches Banner's all-boxed fields.
        db.execSQL("CREATE TABLE " + constraint + "\"BANNER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"COVER_ID\" INTEGER," + // 2: coverId
                "\"COVER_VERSION\" INTEGER);"); // 3: coverVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANNER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Banner entity) {
        // Clearing first means every null field below ends up as SQL NULL rather than a value left
        // from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // A null title stays NULL instead of being stored as text.
            stmt.bindString(2, title);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(3, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(4, coverVersion);
        }
    }

    /**
     * Must bind exactly as the SQLiteStatement overload does, so both write paths store the same
     * row.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Banner entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(3, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(4, coverVersion);
        }
    }

    @Override
    protected final void attachEntity(Banner entity) {
        // The base call runs first; then the session is set so the entity can load its books and
        // use delete, update and refresh. The session may be null (see daoSession).
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Banner readEntity(Cursor cursor, int offset) {
        // Every column can be NULL, so each one is checked with isNull before reading; otherwise
        // an absent cover id would come back as 0 instead of null.
        Banner entity = new Banner(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // coverId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // coverVersion
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Banner entity, int offset) {
        // Refreshes an existing Banner in place, with the same column order and null handling as
        // the constructor variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCoverVersion(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Banner entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id from the insert is the key, and it is
        // written back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Banner entity) {
        // Returns null both for a null entity and for one not yet given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Banner entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "bannersWithThisGenre" to-many relationship of Genre. */
    public List<Banner> _queryGenre_BannersWithThisGenre(Long genreId) {
        // Locking on the DAO makes two threads that race on first use build only one shared Query.
        synchronized (this) {
            if (genre_BannersWithThisGenreQuery == null) {
                QueryBuilder<Banner> queryBuilder = queryBuilder();
                // Joins the JoinGenresWithBanners rows whose BannerId equals a Banner's primary
                // key, then keeps those whose GenreId matches. The genreId given here is only the
                // value bound when the query is first built.
                queryBuilder.join(JoinGenresWithBanners.class, JoinGenresWithBannersDao.Properties.BannerId)
                .where(JoinGenresWithBannersDao.Properties.GenreId.eq(genreId));
                genre_BannersWithThisGenreQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for the calling thread, so the parameter set below
        // cannot change the value another thread is using.
        Query<Banner> query = genre_BannersWithThisGenreQuery.forCurrentThread();
        // Parameter 0 is the GenreId condition from the where clause. It is reset on every call
        // because the cached query holds the value from the call that built it. For example, if
        // the query was built with 5 and is later called with 9, leaving out this line would still
        // return genre 5's banners.
        query.setParameter(0, genreId);
        // Runs the query and loads each Banner through readEntity; attachEntity gives each one the
        // session.
        return query.list();
    }

}

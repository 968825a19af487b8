/*
 * Maps Genre objects to rows of the GENRE table for greenDAO's AbstractDao. Properties fixes each
 * field's ordinal and column name, and every other method uses the same order: createTable
 * declares the columns in it, bindValues binds the field with ordinal n to parameter n+1, and
 * readEntity reads it from cursor column offset+n. An insert goes through bindValues and then
 * updateKeyAfterInsert, which copies the SQLite row id back into the entity. Loaded entities pass
 * through attachEntity, which gives them the DaoSession kept here. Changing a column means
 * changing all of these places together.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class GenreDao extends AbstractDao<Genre, Long> {

    public static final String TABLENAME = "GENRE";

    /**
     * Ordinals 0 to 9 must match the column positions in createTable and the cursor offsets in
     * readEntity; only Id is flagged as the primary key, and it is stored in column _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ColorBackground = new Property(3, Integer.class, "colorBackground", false, "COLOR_BACKGROUND");
        public final static Property ColorText = new Property(4, Integer.class, "colorText", false, "COLOR_TEXT");
        public final static Property ColorSubText = new Property(5, Integer.class, "colorSubText", false, "COLOR_SUB_TEXT");
        /**
         * buyAll is the only primitive-typed field, so it can never be null and maps to the only
         * NOT NULL column.
         */
        public final static Property BuyAll = new Property(6, boolean.class, "buyAll", false, "BUY_ALL");
        public final static Property OrderNumber = new Property(7, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property CoverId = new Property(8, Long.class, "coverId", false, "COVER_ID");
        public final static Property CoverVersion = new Property(9, Integer.class, "coverVersion", false, "COVER_VERSION");
    }

    /**
     * Stays null when the config-only constructor was used, and in that case attachEntity passes
     * null to each entity.
     */
    private DaoSession daoSession;


    public GenreDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public GenreDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid: a row
        // inserted with a null id gets a fresh rowid, and ids of deleted rows at the top of the
        // range may be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"GENRE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"TITLE\" TEXT," + // 2: title
                "\"COLOR_BACKGROUND\" INTEGER," + // 3: colorBackground
                "\"COLOR_TEXT\" INTEGER," + // 4: colorText
                "\"COLOR_SUB_TEXT\" INTEGER," + // 5: colorSubText
                "\"BUY_ALL\" INTEGER NOT NULL ," + // 6: buyAll
                "\"ORDER_NUMBER\" INTEGER," + // 7: orderNumber
                "\"COVER_ID\" INTEGER," + // 8: coverId
                "\"COVER_VERSION\" INTEGER);"); // 9: coverVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GENRE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Genre entity) {
        // Clears the parameters left from the statement's previous use, so a field skipped below
        // because it is null goes in as SQL NULL and not as the earlier entity's value; for
        // example, binding a Genre titled "A" and then one with a null title leaves parameter 3
        // NULL for the second.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indices are 1-based, one more than the property ordinal; a null id leaves
            // parameter 1 NULL so SQLite picks the rowid.
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are widened to long for binding and narrowed back with getInt in
            // readEntity, so any int value, such as -1, round-trips unchanged.
            stmt.bindLong(2, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer colorBackground = entity.getColorBackground();
        if (colorBackground != null) {
            stmt.bindLong(4, colorBackground);
        }
 
        Integer colorText = entity.getColorText();
        if (colorText != null) {
            stmt.bindLong(5, colorText);
        }
 
        Integer colorSubText = entity.getColorSubText();
        if (colorSubText != null) {
            stmt.bindLong(6, colorSubText);
        }
        // buyAll is stored as 1 or 0 and is always bound, because its column is NOT NULL.
        stmt.bindLong(7, entity.getBuyAll() ? 1L: 0L);
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(9, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(10, coverVersion);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Genre entity) {
        // Does the same binding as the SQLiteStatement variant, for greenDAO's DatabaseStatement
        // wrapper; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer colorBackground = entity.getColorBackground();
        if (colorBackground != null) {
            stmt.bindLong(4, colorBackground);
        }
 
        Integer colorText = entity.getColorText();
        if (colorText != null) {
            stmt.bindLong(5, colorText);
        }
 
        Integer colorSubText = entity.getColorSubText();
        if (colorSubText != null) {
            stmt.bindLong(6, colorSubText);
        }
        stmt.bindLong(7, entity.getBuyAll() ? 1L: 0L);
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(9, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(10, coverVersion);
        }
    }

    @Override
    protected final void attachEntity(Genre entity) {
        // The base class registers the entity first, and then the entity receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL _id reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Genre readEntity(Cursor cursor, int offset) {
        // offset lets this row sit inside a wider cursor, and each field is read from offset plus
        // its ordinal; with offset 3, for example, title comes from column 5.
        Genre entity = new Genre( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // colorBackground
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // colorText
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // colorSubText
            cursor.getShort(offset + 6) != 0, // buyAll
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // orderNumber
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // coverId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // coverVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Genre entity, int offset) {
        // Refills an existing entity in place, with the same column mapping and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColorBackground(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setColorText(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setColorSubText(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBuyAll(cursor.getShort(offset + 6) != 0);
        entity.setOrderNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCoverId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCoverVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Genre entity, long rowId) {
        // rowId is the value SQLite assigned on insert, and storing it makes hasKey return true
        // for this entity afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Genre entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Genre entity) {
        // Unlike getKey, this throws NullPointerException when the entity is null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

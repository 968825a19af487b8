/*
 * Maps CreatorName objects to the CREATOR_NAME table for greenDAO and creates that table with a
 * unique index on NAME. The bind and read methods share the column order id then name: bind
 * positions 1–2 and cursor offsets +0 and +1. Because of the unique index, a plain insert of a
 * name already stored fails with a constraint error, while an insert-or-replace removes the old
 * row first.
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
 * DAO for table "CREATOR_NAME". A name is kept once: saving a known name replaces its row.
 */
public class CreatorNameDao extends AbstractDao<CreatorName, Long> {

    public static final String TABLENAME = "CREATOR_NAME";

    /**
     * Properties of entity CreatorName.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public CreatorNameDao(DaoConfig config) {
        super(config);
    }

    public CreatorNameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index is created after the table it refers to, and it gets IF NOT EXISTS whenever
        // the table does, so repeating the call with ifNotExists set leaves both in place.
        db.execSQL("CREATE TABLE " + constraint + "\"CREATOR_NAME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CREATOR_NAME_NAME ON \"CREATOR_NAME\"" +
                " (\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes IDX_CREATOR_NAME_NAME, so no separate index drop is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CREATOR_NAME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CreatorName entity) {
        // Clearing first makes an unset id bind as NULL, so SQLite generates the next
        // AUTOINCREMENT id. For example, after ids 1–3, a new name gets 4 even if row 3 was
        // deleted.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CreatorName entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CreatorName readEntity(Cursor cursor, int offset) {
        CreatorName entity = new CreatorName( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CreatorName entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(CreatorName entity, long rowId) {
        // When an insert-or-replace with a null id meets a name already stored, the old row is
        // removed and this sets the entity to the new rowid, so that name's id changes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CreatorName entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CreatorName entity) {
        // A null id means the name has not been stored yet.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

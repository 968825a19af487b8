/*
 * Maps the DATABASE_TIMESTAMP table, whose only column is the integer primary key _id, to
 * DatabaseTimestamp objects. The single timestamp value is both the row's data and its key. The
 * bindValues overloads write it into statements, the read methods rebuild entities and keys from
 * cursor rows, and updateKeyAfterInsert copies the row id SQLite assigned back into the entity.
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
 * DAO for table "DATABASE_TIMESTAMP".
*/
public class DatabaseTimestampDao extends AbstractDao<DatabaseTimestamp, Long> {

    public static final String TABLENAME = "DATABASE_TIMESTAMP";

    /**
     * Properties of entity DatabaseTimestamp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor column offset + 0 and bind index 1. The true flag marks this
         * property as the primary key, stored under the column name _id.
         */
        public final static Property Timestamp = new Property(0, Long.class, "timestamp", true, "_id");
    }


    public DatabaseTimestampDao(DaoConfig config) {
        super(config);
    }
    
    public DatabaseTimestampDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement is CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DATABASE_TIMESTAMP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATABASE_TIMESTAMP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DatabaseTimestamp entity) {
        // Statements are reused, so clearing comes first. A null timestamp then leaves parameter 1
        // as NULL rather than the previous entity's value, and SQLite gives a NULL INTEGER PRIMARY
        // KEY a new row id.
        stmt.clearBindings();
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(1, timestamp);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DatabaseTimestamp entity) {
        stmt.clearBindings();
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(1, timestamp);
        }
    }

    @Override
    public Long getKey(DatabaseTimestamp entity) {
        if(entity != null) {
            return entity.getTimestamp();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DatabaseTimestamp entity) {
        return entity.getTimestamp() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public DatabaseTimestamp readEntity(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so plain rows are read at 0 and
        // joined rows further right.
        DatabaseTimestamp entity = new DatabaseTimestamp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DatabaseTimestamp entity, int offset) {
        entity.setTimestamp(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DatabaseTimestamp entity, long rowId) {
        // Example: if the largest stored _id is 41 and an entity with a null timestamp is
        // inserted, SQLite assigns 42 and the entity's timestamp becomes 42.
        entity.setTimestamp(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}

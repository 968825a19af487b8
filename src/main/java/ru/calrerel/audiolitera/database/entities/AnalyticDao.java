/*
 * A greenDAO data access object that maps Analytic to the ANALYTIC table. createTable and
 * dropTable manage the schema, bindValues copies entity fields into insert and update statements,
 * and both readEntity forms turn a cursor row back into an entity. Column order is shared by the
 * CREATE statement, the bind indexes, the cursor offsets and the Properties ordinals: bind index =
 * ordinal + 1, cursor column = offset + ordinal. A new column has to be added consistently in all
 * of them. Booleans are stored as INTEGER 1 or 0, and null fields are left as SQL NULL.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings("unused") public class AnalyticDao extends AbstractDao<Analytic, Long> {
  /**
   * Matches the quoted table name used in the CREATE and DROP statements.
   */
  public static final String TABLENAME = "ANALYTIC";

  public AnalyticDao(DaoConfig config) {
    super(config);
  }

  public AnalyticDao(DaoConfig config,
      DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db,
      boolean ifNotExists) {
    // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ANALYTIC", so repeated
    // calls are harmless. With false, SQLite reports an error if the table already exists.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // TYPE is the only NOT NULL column, matching the primitive int field. Every other column can
    // hold NULL for a null boxed value.
    db.execSQL("CREATE TABLE " + constraint + "\"ANALYTIC\" (" + //
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
        "\"AUDIO_ID\" INTEGER," + // 1: audioId
        "\"BOOK_ID\" INTEGER," + // 2: bookId
        "\"IS_BUY\" INTEGER," + // 3: isBuy
        "\"IS_FREE\" INTEGER," + // 4: isFree
        "\"IS_NO_CASH\" INTEGER," + // 5: isNoCash
        "\"IS_SUBSCRIBE\" INTEGER," + // 6: isSubscribe
        "\"PLATFORM_TYPE\" INTEGER," + // 7: platformType
        "\"TIME\" INTEGER," + // 8: time
        "\"TYPE\" INTEGER NOT NULL );"); // 9: type
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db,
      boolean ifExists) {
    // For example, ifExists true gives DROP TABLE IF EXISTS "ANALYTIC".
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANALYTIC\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Analytic entity) {
    // Clearing first makes every parameter NULL, so a skipped null field is stored as NULL.
    // Without it, the previous entity's value would stay bound on a reused statement.
    stmt.clearBindings();

    Long Id = entity.getId();
    // A null Id leaves the parameter NULL, so on insert SQLite assigns a new rowid.
    // updateKeyAfterInsert then copies that rowid back into the entity.
    if (Id != null) {
      stmt.bindLong(1, Id);
    }

    Long audioId = entity.getAudioId();
    if (audioId != null) {
      stmt.bindLong(2, audioId);
    }

    Long bookId = entity.getBookId();
    if (bookId != null) {
      stmt.bindLong(3, bookId);
    }

    Boolean isBuy = entity.getIsBuy();
    if (isBuy != null) {
      // For example, true is bound as 1 and false as 0; readEntity turns these back with getShort
      // != 0.
      stmt.bindLong(4, isBuy ? 1L : 0L);
    }

    Boolean isFree = entity.getIsFree();
    if (isFree != null) {
      stmt.bindLong(5, isFree ? 1L: 0L);
    }

    Boolean isNoCash = entity.getIsNoCash();
    if (isNoCash != null) {
      stmt.bindLong(6, isNoCash ? 1L: 0L);
    }

    Boolean isSubscribe = entity.getIsSubscribe();
    if (isSubscribe != null) {
      stmt.bindLong(7, isSubscribe ? 1L: 0L);
    }

    Integer platformType = entity.getPlatformType();
    if (platformType != null) {
      stmt.bindLong(8, platformType);
    }

    Long time = entity.getTime();
    if (time != null) {
      stmt.bindLong(9, time);
    }
    // type is bound without a null check because it is a primitive and the column is NOT NULL.
    stmt.bindLong(10, entity.getType());
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Analytic entity) {
    // Same binding as the SQLiteStatement overload, but through greenDAO's DatabaseStatement
    // wrapper. Both overloads must keep the same indexes.
    stmt.clearBindings();

    Long Id = entity.getId();
    if (Id != null) {
      stmt.bindLong(1, Id);
    }

    Long audioId = entity.getAudioId();
    if (audioId != null) {
      stmt.bindLong(2, audioId);
    }

    Long bookId = entity.getBookId();
    if (bookId != null) {
      stmt.bindLong(3, bookId);
    }

    Boolean isBuy = entity.getIsBuy();
    if (isBuy != null) {
      stmt.bindLong(4, isBuy ? 1L : 0L);
    }

    Boolean isFree = entity.getIsFree();
    if (isFree != null) {
      stmt.bindLong(5, isFree ? 1L: 0L);
    }

    Boolean isNoCash = entity.getIsNoCash();
    if (isNoCash != null) {
      stmt.bindLong(6, isNoCash ? 1L: 0L);
    }

    Boolean isSubscribe = entity.getIsSubscribe();
    if (isSubscribe != null) {
      stmt.bindLong(7, isSubscribe ? 1L: 0L);
    }

    Integer platformType = entity.getPlatformType();
    if (platformType != null) {
      stmt.bindLong(8, platformType);
    }

    Long time = entity.getTime();
    if (time != null) {
      stmt.bindLong(9, time);
    }
    stmt.bindLong(10, entity.getType());
  }

  @Override
  public Long getKey(Analytic entity) {
    // A null entity gives a null key instead of an exception.
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  @Override
  public boolean hasKey(Analytic entity) {
    // Unlike getKey, the entity is used directly, so the caller must pass a non-null entity.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO update existing rows of this entity.
    return true;
  }

  @Override
  public Analytic readEntity(Cursor cursor, int offset) {
    // offset lets the ANALYTIC columns start partway into a wider row. Each nullable column is
    // checked with isNull first, so SQL NULL becomes a Java null. For example, IS_BUY 1 becomes
    // true, 0 becomes false, and NULL becomes null.
    Analytic entity = new Analytic( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
        cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // audioId
        cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bookId
        cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isBuy
        cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFree
        cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isNoCash
        cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isSubscribe
        cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // platformType
        cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // time
        cursor.getInt(offset + 9) // type
    );
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, Analytic entity, int offset) {
    // Refills an existing entity in place. Its cached audio and book objects are not reset, so
    // they may still belong to the old ids.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    entity.setIsBuy(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    entity.setIsFree(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    entity.setIsNoCash(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    entity.setIsSubscribe(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    entity.setPlatformType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    // Read without an isNull check because the column is NOT NULL.
    entity.setType(cursor.getInt(offset + 9));
  }

  @Override
  protected final Long updateKeyAfterInsert(Analytic entity, long rowId) {
    // The rowid returned by the insert becomes the entity's id and is also returned as its key.
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /**
   * Each Property gives the ordinal, Java type, field name, primary-key flag and column name. The
   * ordinal equals the column's position after the cursor offset.
   */
  public static class Properties {
    public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
    public final static Property AudioId = new Property(1, Long.class, "audioId", false, "AUDIO_ID");
    public final static Property BookId = new Property(2, Long.class, "bookId", false, "BOOK_ID");
    public final static Property IsBuy = new Property(3, Boolean.class, "isBuy", false, "IS_BUY");
    public final static Property IsFree = new Property(4, Boolean.class, "isFree", false, "IS_FREE");
    public final static Property IsNoCash = new Property(5, Boolean.class, "isNoCash", false, "IS_NO_CASH");
    public final static Property IsSubscribe = new Property(6, Boolean.class, "isSubscribe", false, "IS_SUBSCRIBE");
    public final static Property PlatformType = new Property(7, Integer.class, "platformType", false, "PLATFORM_TYPE");
    public final static Property Time = new Property(8, Long.class, "time", false, "TIME");
    public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
  }

}

/*
 * Maps Audio objects to the AUDIO table for greenDAO: it creates and drops the table, binds an
 * entity's eleven fields to statement parameters in column order, and rebuilds entities from
 * cursor columns at a given offset. Every loaded or inserted entity is attached to the session, so
 * its relation and update methods work. A book-scoped query lists one book's audio entries sorted
 * by order number. The deep-load methods join BOOK, so each audio arrives with its Book already
 * set. Column positions in createTable, bindValues, readEntity and Properties must stay in the
 * same order, since each refers to columns by index.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "AUDIO".
 */
public class AudioDao extends AbstractDao<Audio, Long> {

    public static final String TABLENAME = "AUDIO";
    /**
     * Used for attaching entities and for reaching BookDao in the deep-load paths; stays null when
     * built with the single-argument constructor.
     */
    private DaoSession daoSession;
    /**
     * Built once on first use and shared; callers work on a per-thread copy from forCurrentThread.
     */
    private Query<Audio> book_AudioListQuery;
    /**
     * Cached SELECT prefix joining AUDIO as T with BOOK as T0, built on the first call to
     * getSelectDeep.
     */
    private String selectDeep;

    public AudioDao(DaoConfig config) {
        super(config);
    }

    public AudioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, so repeated
        // calls do not throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert with id left
        // unbound gets a fresh value. Booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AUDIO_ID\" INTEGER," + // 1: audioId
                "\"TITLE\" TEXT," + // 2: title
                "\"SERVER_AUDIO_VERSION\" INTEGER," + // 3: serverAudioVersion
                "\"AUDIO_SIZE\" INTEGER," + // 4: audioSize
                "\"AUDIO_LENGTH\" INTEGER," + // 5: audioLength
                "\"IS_FREE\" INTEGER," + // 6: isFree
                "\"ORDER_NUMBER\" INTEGER," + // 7: orderNumber
                "\"IS_GROUP\" INTEGER," + // 8: isGroup
                "\"IS_DELETED\" INTEGER," + // 9: isDeleted
                "\"BOOK_ID\" INTEGER);"); // 10: bookId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO\"";
        db.execSQL(sql);
    }

    /**
     * Loads the audio entries of the given book, ordered by order number.
     */
    public List<Audio> _queryBook_AudioList(Long bookId) {
        // The lock keeps two threads from both building the shared query at once.
        synchronized (this) {
            if (book_AudioListQuery == null) {
                QueryBuilder<Audio> queryBuilder =
                        queryBuilder();
                // eq(null) only reserves parameter 0 for the condition; the real book id is set on
                // each call below.
                queryBuilder.where(Properties.BookId.eq(null));
                // T is the alias greenDAO gives the main table in built queries.
                queryBuilder.orderRaw("T.'ORDER_NUMBER' ASC");
                book_AudioListQuery = queryBuilder.build();
            }
        }
        // The thread-local copy means setting the parameter here does not disturb other threads
        // using the same query.
        Query<Audio> query = book_AudioListQuery.forCurrentThread();
        query.setParameter(0, bookId);
        return query.list();
    }

    @Override
    protected final void attachEntity(Audio entity) {
        super.attachEntity(entity);
        // Runs for each entity the DAO loads or inserts, giving it the session that getBook,
        // delete, refresh and update need.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Audio entity) {
        // The statement is reused, and a null field is simply left unbound. Without this clear it
        // would keep the previous entity's value; after it, the field becomes SQL NULL. Parameters
        // 1 to 11 follow the column order of createTable, and Booleans are bound as 1 or 0.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(2, audioId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        Integer serverAudioVersion = entity.getServerAudioVersion();
        if (serverAudioVersion != null) {
            stmt.bindLong(4, serverAudioVersion);
        }

        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(5, audioSize);
        }

        Long audioLength = entity.getAudioLength();
        if (audioLength != null) {
            stmt.bindLong(6, audioLength);
        }

        Integer isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(7, isFree);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }

        Boolean isGroup = entity.getIsGroup();
        if (isGroup != null) {
            stmt.bindLong(9, isGroup ? 1L : 0L);
        }

        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(10, isDeleted ? 1L : 0L);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(11, bookId);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, for greenDAO's database-neutral statement; the
     * two must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Audio entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(2, audioId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        Integer serverAudioVersion = entity.getServerAudioVersion();
        if (serverAudioVersion != null) {
            stmt.bindLong(4, serverAudioVersion);
        }

        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(5, audioSize);
        }

        Long audioLength = entity.getAudioLength();
        if (audioLength != null) {
            stmt.bindLong(6, audioLength);
        }

        Integer isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(7, isFree);
        }

        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(8, orderNumber);
        }

        Boolean isGroup = entity.getIsGroup();
        if (isGroup != null) {
            stmt.bindLong(9, isGroup ? 1L : 0L);
        }

        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(10, isDeleted ? 1L : 0L);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(11, bookId);
        }
    }

    @Override
    public Long getKey(Audio entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * AUDIO columns come first under alias T, then all BOOK columns under T0, so a row's book data
     * starts at index getAllColumns().length, as loadCurrentDeep expects. The LEFT JOIN keeps
     * audio rows whose BOOK_ID matches no book, and the trailing space lets callers append a
     * clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBookDao().getAllColumns());
            builder.append(" FROM AUDIO T");
            builder.append(" LEFT JOIN BOOK T0 ON T.\"BOOK_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(Audio entity) {
        // Only the primary key decides; an entity whose id is null is treated as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public List<Audio> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Audio> list = new ArrayList<Audio>(count);

        // An empty cursor returns an empty list without touching the identity scope. Otherwise the
        // scope stays locked, with room reserved for count entries, for the whole loop, which is
        // why each row is loaded with lock false. The cursor is left open.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected Audio loadCurrentDeep(Cursor cursor, boolean lock) {
        // AUDIO's eleven columns come first, so offset is 11 and the book is read from column 11
        // onward.
        Audio entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Book book = loadCurrentOther(daoSession.getBookDao(), cursor, offset);
        // setBook also records the book's id as the resolved key, so a later getBook does not
        // query the database again.
        entity.setBook(book);

        return entity;
    }

    public Audio loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as a string bind argument for the _id placeholder appended above.
        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Returns null when no row matches, and throws when the key matches more than one row;
            // isLast on the first row means exactly one result.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no identity-scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor into Audio objects and closes the cursor.
     */
    protected List<Audio> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed in finally even when reading a row throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<Audio> queryDeep(String where, String... selectionArg) {
        // The where text is appended to the deep SELECT prefix as given, so it must start with its
        // own keyword and name columns through T and T0. selectionArg fills its ? placeholders in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @Override
    public Audio readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the same method serves plain loads at offset 0
        // and joins where AUDIO columns follow others. Each NULL column gives a null field, and
        // any nonzero IS_GROUP or IS_DELETED value reads as true.
        Audio entity = new Audio(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // audioId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // serverAudioVersion
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // audioSize
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // audioLength
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isFree
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // orderNumber
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isGroup
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isDeleted
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // bookId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Audio entity, int offset) {
        // Overwrites every field of an existing instance, including the id, from the same column
        // layout.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerAudioVersion(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAudioSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAudioLength(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsFree(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOrderNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsGroup(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsDeleted(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setBookId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the block, _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Audio entity, long rowId) {
        // rowId is SQLite's rowid for the new row, which equals _id because that column is INTEGER
        // PRIMARY KEY. For example, inserting with id null and getting rowId 42 leaves the
        // entity's id at 42.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Column metadata used in queries: ordinal, Java type, property name, primary-key flag and
     * column name. The ordinals must match the cursor and bind positions above.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AudioId = new Property(1, Long.class, "audioId", false, "AUDIO_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ServerAudioVersion = new Property(3, Integer.class, "serverAudioVersion", false, "SERVER_AUDIO_VERSION");
        public final static Property AudioSize = new Property(4, Long.class, "audioSize", false, "AUDIO_SIZE");
        public final static Property AudioLength = new Property(5, Long.class, "audioLength", false, "AUDIO_LENGTH");
        public final static Property IsFree = new Property(6, Integer.class, "isFree", false, "IS_FREE");
        public final static Property OrderNumber = new Property(7, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property IsGroup = new Property(8, Boolean.class, "isGroup", false, "IS_GROUP");
        public final static Property IsDeleted = new Property(9, Boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property BookId = new Property(10, Long.class, "bookId", false, "BOOK_ID");
    }

}

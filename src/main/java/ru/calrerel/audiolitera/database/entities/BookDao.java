/*
 * Converts Book entities to rows of the BOOK table and back for greenDAO, and loads the lists of
 * books that a genre or a banner refers to. One column order, ordinals 0 to 16, is shared by
 * Properties, createTable, both bindValues methods (which bind at ordinal plus one) and both
 * readEntity methods (which read at offset plus ordinal); changing a column means changing all of
 * them together. Every field is a nullable wrapper type: a null field is left unbound and becomes
 * SQL NULL, and a NULL column reads back as null. Booleans are stored as 0 or 1, and dates as
 * epoch milliseconds.
 */
package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "BOOK".
 */
public class BookDao extends AbstractDao<Book, Long> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, the Java type, the field name, whether this is the
         * primary key, and the column name; only the id is a key, and it is stored in the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GenreId = new Property(1, Long.class, "genreId", false, "GENRE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Tags = new Property(3, String.class, "tags", false, "TAGS");
        public final static Property Signature = new Property(4, String.class, "signature", false, "SIGNATURE");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property OrderNumber = new Property(6, Integer.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property CoverId = new Property(7, Long.class, "coverId", false, "COVER_ID");
        public final static Property CoverVersion = new Property(8, Integer.class, "coverVersion", false, "COVER_VERSION");
        public final static Property AudioSize = new Property(9, Long.class, "audioSize", false, "AUDIO_SIZE");
        public final static Property AudioLength = new Property(10, Long.class, "audioLength", false, "AUDIO_LENGTH");
        public final static Property ProductId = new Property(11, String.class, "productId", false, "PRODUCT_ID");
        public final static Property IsFree = new Property(12, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsDeleted = new Property(13, Boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property IsNoSubscribe = new Property(14, Boolean.class, "isNoSubscribe", false, "IS_NO_SUBSCRIBE");
        /**
         * Stored as an INTEGER of epoch milliseconds, not as text.
         */
        public final static Property AllowSubscribeDate = new Property(15, java.util.Date.class, "allowSubscribeDate", false, "ALLOW_SUBSCRIBE_DATE");
        public final static Property Price = new Property(16, String.class, "price", false, "PRICE");
    }

    /**
     * Null when the DAO is built with the one-argument constructor; attachEntity hands this
     * session to every Book it attaches.
     */
    private DaoSession daoSession;

    /**
     * Without a session, attached books get a null session and a null DAO, so their relation
     * getters throw DaoException.
     */
    public BookDao(DaoConfig config) {
        super(config);
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        // The session is kept here as well as in the superclass, so that attachEntity can pass it
        // to each Book.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, creating the table again over an existing one is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, an INTEGER PRIMARY KEY column is the rowid, so a book inserted with a null id
        // gets a new number, which updateKeyAfterInsert writes back. No column is NOT NULL, in
        // line with the nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GENRE_ID\" INTEGER," + // 1: genreId
                "\"TITLE\" TEXT," + // 2: title
                "\"TAGS\" TEXT," + // 3: tags
                "\"SIGNATURE\" TEXT," + // 4: signature
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"ORDER_NUMBER\" INTEGER," + // 6: orderNumber
                "\"COVER_ID\" INTEGER," + // 7: coverId
                "\"COVER_VERSION\" INTEGER," + // 8: coverVersion
                "\"AUDIO_SIZE\" INTEGER," + // 9: audioSize
                "\"AUDIO_LENGTH\" INTEGER," + // 10: audioLength
                "\"PRODUCT_ID\" TEXT," + // 11: productId
                "\"IS_FREE\" INTEGER," + // 12: isFree
                "\"IS_DELETED\" INTEGER," + // 13: isDeleted
                "\"IS_NO_SUBSCRIBE\" INTEGER," + // 14: isNoSubscribe
                "\"ALLOW_SUBSCRIBE_DATE\" INTEGER," + // 15: allowSubscribeDate
                "\"PRICE\" TEXT);"); // 16: price
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Clearing first matters because a null field is simply not bound; without it, that slot
        // could keep a value from an earlier bind of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so each field binds at its ordinal plus one; for example
            // price, ordinal 16, binds at 17.
            stmt.bindLong(1, id);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(2, genreId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(4, tags);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(7, orderNumber);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(8, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(9, coverVersion);
        }
 
        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(10, audioSize);
        }
 
        Long audioLength = entity.getAudioLength();
        if (audioLength != null) {
            stmt.bindLong(11, audioLength);
        }
 
        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(12, productId);
        }
 
        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            // True is stored as 1 and false as 0; readEntity treats any non-zero value as true.
            stmt.bindLong(13, isFree ? 1L: 0L);
        }
 
        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(14, isDeleted ? 1L: 0L);
        }
 
        Boolean isNoSubscribe = entity.getIsNoSubscribe();
        if (isNoSubscribe != null) {
            stmt.bindLong(15, isNoSubscribe ? 1L: 0L);
        }
 
        Date allowSubscribeDate = entity.getAllowSubscribeDate();
        if (allowSubscribeDate != null) {
            // readEntity turns this back with new Date(long), so the stored number is the exact
            // instant.
            stmt.bindLong(16, allowSubscribeDate.getTime());
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(17, price);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Binds the same values for greenDAO's Database abstraction as the SQLiteStatement version
        // does; the two bodies must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(2, genreId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(4, tags);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        Integer orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(7, orderNumber);
        }
 
        Long coverId = entity.getCoverId();
        if (coverId != null) {
            stmt.bindLong(8, coverId);
        }
 
        Integer coverVersion = entity.getCoverVersion();
        if (coverVersion != null) {
            stmt.bindLong(9, coverVersion);
        }
 
        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(10, audioSize);
        }
 
        Long audioLength = entity.getAudioLength();
        if (audioLength != null) {
            stmt.bindLong(11, audioLength);
        }
 
        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(12, productId);
        }
 
        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(13, isFree ? 1L: 0L);
        }
 
        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(14, isDeleted ? 1L: 0L);
        }
 
        Boolean isNoSubscribe = entity.getIsNoSubscribe();
        if (isNoSubscribe != null) {
            stmt.bindLong(15, isNoSubscribe ? 1L: 0L);
        }
 
        Date allowSubscribeDate = entity.getAllowSubscribeDate();
        if (allowSubscribeDate != null) {
            stmt.bindLong(16, allowSubscribeDate.getTime());
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(17, price);
        }
    }

    @Override
    protected final void attachEntity(Book entity) {
        super.attachEntity(entity);
        // Gives the book this DAO's session, so getGenre, getAudioList and the creator lists can
        // load; a book without a session throws DaoException on those calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset moves every read when the book's columns do not start at the cursor's first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the property ordinals. A NULL column becomes null, not
        // false or zero: for example, a NULL IS_FREE gives isFree null.
        Book entity = new Book( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // genreId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tags
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // signature
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // orderNumber
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // coverId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // coverVersion
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // audioSize
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // audioLength
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // productId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isFree
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isDeleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isNoSubscribe
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // allowSubscribeDate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // price
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Refills an existing book in place, as refresh needs. The cached audio and creator lists
        // are not touched, while getGenre loads the genre again on its next call if the genre id
        // has changed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGenreId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTags(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrderNumber(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCoverId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCoverVersion(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAudioSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setAudioLength(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setProductId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsFree(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsDeleted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsNoSubscribe(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setAllowSubscribeDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setPrice(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        // The new rowid becomes the book's id, so a book inserted with a null id now has its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Book entity) {
        // A null entity gives a null key instead of an error.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // A book with a null id counts as one that has no key yet.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets the DAO update an existing row by its key.
        return true;
    }
    
    /** Internal query to resolve the "booksWithThisGenre" to-many relationship of Genre. */
    public List<Book> _queryGenre_BooksWithThisGenre(Long genreId) {
        // The query is built once, under the DAO's lock, and then cached; after that, each call
        // only sets its parameter.
        synchronized (this) {
            if (genre_BooksWithThisGenreQuery == null) {
                QueryBuilder<Book> queryBuilder = queryBuilder();
                // The null is a placeholder that is replaced by each call's genre id at parameter
                // index 0.
                queryBuilder.where(Properties.GenreId.eq(null));
                genre_BooksWithThisGenreQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so a parameter set on one thread does
        // not affect a list running on another.
        Query<Book> query = genre_BooksWithThisGenreQuery.forCurrentThread();
        // For example, a genreId of 7 lists the books whose GENRE_ID is 7.
        query.setParameter(0, genreId);
        return query.list();
    }

    /** Internal query to resolve the "booksWithThisBanner" to-many relationship of Banner. */
    public List<Book> _queryBanner_BooksWithThisBanner(Long bannerId) {
        synchronized (this) {
            if (banner_BooksWithThisBannerQuery == null) {
                QueryBuilder<Book> queryBuilder = queryBuilder();
                // Joins the link table on its book id column to BOOK's primary key, then filters
                // by banner id. The banner id passed on the first build is only the initial value
                // of the parameter, since each call sets it again at index 0.
                queryBuilder.join(JoinBannersWithBooks.class, JoinBannersWithBooksDao.Properties.BookId)
                .where(JoinBannersWithBooksDao.Properties.BannerId.eq(bannerId));
                banner_BooksWithThisBannerQuery = queryBuilder.build();
            }
        }
        Query<Book> query = banner_BooksWithThisBannerQuery.forCurrentThread();
        query.setParameter(0, bannerId);
        return query.list();
    }

    /**
     * Both cached queries are null until their first use, and each is built only once.
     */
    private Query<Book> genre_BooksWithThisGenreQuery;
    private Query<Book> banner_BooksWithThisBannerQuery;

}

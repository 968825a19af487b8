package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CREATOR": one author (type 0), reader (1) or publisher (2) of one book.
 */
public class Creator {

    private Long id;
    private Integer type;
    private String name;
    private Long bookId;
    private Long publisherId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    // KEEP FIELDS - put your custom fields here
    private transient Long bookCount;
    // KEEP FIELDS END

    public Creator() {
    }

    public Creator(Long id, Integer type, String name, Long bookId, Long publisherId) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.bookId = bookId;
        this.publisherId = publisherId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(Long publisherId) {
        this.publisherId = publisherId;
    }

    /** Sets bookId from the book. */
    public void setBook(Book book) {
        bookId = book == null ? null : book.getId();
    }

    // KEEP METHODS - put your custom methods here
    /**
     * Number of books that name this creator, as the creator's page lists them. Counted on the
     * first call and kept.
     */
    public long getBookCount() {
        // Counted once per instance; books added or deleted later are not reflected.
        if (bookCount == null) {
            if (daoSession == null) {
                // The session is set only on entities loaded or inserted through a CreatorDao that
                // was given one.
                throw new DaoException("Entity is detached from DAO context");
            }
            // Matches by name, not by this row, so rows of every type with that name count;
            // DISTINCT counts a book naming the creator twice, e.g. as author and reader, once.
            // Deleted books are left out.
            Cursor cursor = daoSession.getDatabase().rawQuery("SELECT COUNT(DISTINCT R.BOOK_ID) FROM CREATOR R INNER JOIN BOOK T ON T._ID = R.BOOK_ID WHERE R.NAME = ? AND T.IS_DELETED = 0",
                    new String[]{String.valueOf(name)});
            try {
                bookCount = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } finally {
                cursor.close();
            }
        }
        return bookCount;
    }
    // KEEP METHODS END

}

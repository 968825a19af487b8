package ru.calrerel.audiolitera.database.entities;

import android.database.Cursor;

import org.greenrobot.greendao.DaoException;

/**
 * Link row from a tag to a book. The tag is loaded lazily through the DaoSession.
 */
public class TagBookV2 {

    private Long id;
    private Long tagId;
    private Long bookId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Tag tag;
    /**
     * Key that the cached tag was loaded for. When tagId changes, getTag sees the mismatch and
     * loads again.
     */
    private transient Long tag__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    private transient Long bookCount;
    // KEEP FIELDS END

    public TagBookV2() {
    }

    public TagBookV2(Long id, Long tagId, Long bookId) {
        this.id = id;
        this.tagId = tagId;
        this.bookId = bookId;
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

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    /** To-one relationship, resolved on first access. */
    public Tag getTag() {
        Long __key = this.tagId;
        if (tag__resolvedKey == null || !tag__resolvedKey.equals(__key)) {
            // Only an entity the DAO has loaded or inserted has a session; one made with new has
            // none.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so the database query does not hold the monitor.
            Tag tagNew = daoSession.getTagDao().load(__key);
            // Tag and key are assigned under one lock so that they change together.
            synchronized (this) {
                tag = tagNew;
                tag__resolvedKey = __key;
            }
        }
        return tag;
    }

    /** Sets the tag together with tagId, so a later getTag returns it without a query. */
    public void setTag(Tag tag) {
        synchronized (this) {
            this.tag = tag;
            // A tag without an id clears tagId as well.
            tagId = tag == null ? null : tag.getId();
            tag__resolvedKey = tagId;
        }
    }

    // KEEP METHODS - put your custom methods here
    /**
     * Number of books linked to this link's tag. Counted on the first call and kept.
     */
    public long getBookCount() {
        // bookCount is transient, so it is not stored, and every newly loaded object counts again.
        if (bookCount == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Cursor cursor = daoSession.getDatabase().rawQuery("SELECT COUNT(DISTINCT BOOK_ID) FROM TAG_BOOK_V2 WHERE TAG_ID = ?",
                    new String[]{String.valueOf(tagId)});
            try {
                // DISTINCT counts a book that is linked twice to the tag only once. COUNT always
                // returns one row, so the 0 fallback only guards an empty cursor.
                bookCount = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } finally {
                // The cursor is closed in finally, so it is released even if reading throws.
                cursor.close();
            }
        }
        return bookCount;
    }

    /**
     * Links to the same tag but different books compare equal, so List.contains finds a link by
     * its tag alone; a link with a null tagId equals no link.
     */
    @Override
    public boolean equals(Object obj) {
        // Links are the same when they name the same tag.
        return obj instanceof TagBookV2 && tagId != null && tagId.equals(((TagBookV2) obj).getTagId());
    }
    // KEEP METHODS END

}

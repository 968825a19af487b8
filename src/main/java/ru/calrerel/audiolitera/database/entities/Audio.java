/*
 * Holds one row of the AUDIO table as a greenDAO entity: the DAO fills the fields through the full
 * constructor or the setters, then attaches the instance through __setDaoSession, after which
 * delete, refresh, update and getBook work through the session's DAOs. The linked book is cached
 * together with the key it was loaded for, so getBook reloads only when bookId has changed since
 * then. setBook keeps the book object, the id and the cached key in step. getExtendData hands off
 * to AudioExtraData, which finds or creates the companion record keyed by this audio's id.
 */
package ru.calrerel.audiolitera.database.entities;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "AUDIO".
 */
public class Audio {

    /**
     * Type codes kept as public constants; this class itself never refers to them.
     */
    public static final int TYPE_FRAGMENT = 1;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_PAY = 2;
    /**
     * A separate column from the primary key id; equals and the DAO's key handling use id, not
     * this field.
     */
    private Long audioId;
    private String title;
    private Integer serverAudioVersion;
    private Long audioSize;
    private Long audioLength;
    private Integer isFree;
    private Integer orderNumber;
    private Boolean isGroup;
    private Boolean isDeleted;
    /**
     * Primary key (_id column); null until the row is inserted, when AudioDao.updateKeyAfterInsert
     * sets it from the new row id.
     */
    private Long id;
    private Long bookId;
    /**
     * Cached result of getBook, valid only while Book__resolvedKey equals bookId.
     */
    private Book Book;
    /**
     * Transient, so the DAO link is not part of serialised state; null means the entity is
     * detached.
     */
    private transient AudioDao myDao;

    public Audio() {
    }

    /**
     * id comes first here, unlike the field order, to match column 0 as AudioDao.readEntity reads
     * it.
     */
    public Audio(Long id, Long audioId, String title, Integer serverAudioVersion, Long audioSize, Long audioLength, Integer isFree, Integer orderNumber, Boolean isGroup, Boolean isDeleted, Long bookId) {
        this.id = id;
        this.audioId = audioId;
        this.title = title;
        this.serverAudioVersion = serverAudioVersion;
        this.audioSize = audioSize;
        this.audioLength = audioLength;
        this.isFree = isFree;
        this.orderNumber = orderNumber;
        this.isGroup = isGroup;
        this.isDeleted = isDeleted;
        this.bookId = bookId;
    }

    /**
     * Called when the entity is attached to its DAO.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, after which delete, refresh, update and getBook
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getAudioDao() : null;
    }

    /**
     * Removes the row through the attached DAO, so it throws unless the entity was loaded or saved
     * through a session.
     */
    public void delete() {
        if (myDao != null) {
            myDao.delete(this);
        } else {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Audio) {
            // Identity is the database id alone. Two instances of the same row compare equal even
            // if their other fields differ; an audio without an id equals only itself.
            return this.id != null ? this.id.equals(((Audio) obj).getId()) : obj == this;
        }
        return false;
    }

    public Long getAudioId() {
        return audioId;
    }

    public Long getAudioLength() {
        return audioLength;
    }

    public Long getAudioSize() {
        return audioSize;
    }

    /** To-one relationship, resolved on first access. */
    public Book getBook() {
        // Compares the current bookId with the key the cached book was loaded for. For example,
        // after setBookId(7) while book 5 is cached, the keys differ and book 7 is loaded afresh.
        // A null resolved key always counts as unresolved, so a null bookId reaches the DAO on
        // every call.
        Long __key = this.bookId;
        if (Book__resolvedKey == null || !Book__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookDao targetDao = daoSession.getBookDao();
            Book BookNew = targetDao.load(__key);
            // The load runs outside the lock, and only the pair of cached book and key is written
            // under it, so another thread never sees one without the other.
            synchronized (this) {
                Book = BookNew;
                Book__resolvedKey = __key;
            }
        }
        return Book;
    }

    public Long getBookId() {
        return bookId;
    }

    /**
     * Not cached: each call goes to AudioExtraData.createIfNotExists, which queries and may insert
     * a record, and needs getBook, so the entity must be attached.
     */
    public AudioExtraData getExtendData() {
        return AudioExtraData.createIfNotExists(this);
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Integer getIsFree() {

        return isFree;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public Integer getServerAudioVersion() {

        return serverAudioVersion;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overwrites every field of this object with the row's current values through the DAO.
     */
    public void refresh() {
        if (myDao != null) {
            myDao.refresh(this);
        } else {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public void setAudioLength(Long audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudioSize(Long audioSize) {
        this.audioSize = audioSize;
    }

    /**
     * Takes bookId from the given book, so a book not yet saved leaves bookId null, and null
     * clears both the link and the id.
     */
    public void setBook(Book Book) {
        synchronized (this) {
            this.Book = Book;
            bookId = Book == null ? null : Book.getId();
            Book__resolvedKey = bookId;
        }
    }

    /**
     * Changes only the id; the cached Book stays until getBook sees the key mismatch and reloads.
     */
    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setServerAudioVersion(Integer serverAudioVersion) {
        this.serverAudioVersion = serverAudioVersion;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the current field values back to the existing row; requires an attached entity.
     */
    public void update() {
        if (myDao != null) {
            myDao.update(this);
        } else {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Both set only through __setDaoSession, getBook and setBook, and transient like myDao.
     */
    private transient DaoSession daoSession;
    private transient Long Book__resolvedKey;
}

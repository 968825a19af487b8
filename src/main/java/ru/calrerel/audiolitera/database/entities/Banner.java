package ru.calrerel.audiolitera.database.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "BANNER".
 */
public class Banner {

    private Long id;
    private String title;
    private Long coverId;
    private Integer coverVersion;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BannerDao myDao;

    private List<Book> booksWithThisBanner;

    // KEEP FIELDS - put your custom fields here
    private List<Long> bookIds;
    private List<Long> genreIds;
    private Boolean isDeleted;
    // KEEP FIELDS END

    public Banner() {
    }

    public Banner(Long id, String title, Long coverId, Integer coverVersion) {
        this.id = id;
        this.title = title;
        this.coverId = coverId;
        this.coverVersion = coverVersion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, so the active-entity methods below throw until
        // the entity is attached again.
        myDao = daoSession != null ? daoSession.getBannerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCoverId() {
        return coverId;
    }

    public void setCoverId(Long coverId) {
        this.coverId = coverId;
    }

    public Integer getCoverVersion() {
        return coverVersion;
    }

    public void setCoverVersion(Integer coverVersion) {
        this.coverVersion = coverVersion;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Book> getBooksWithThisBanner() {
        // The query runs outside the lock; if two threads race, the first result stored wins and
        // the other is dropped, so callers always see one list.
        if (booksWithThisBanner == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // With a null id this queries with a null genre-style key and yields no matched rows
            // of a saved banner.
            List<Book> booksWithThisBannerNew = daoSession.getBookDao()._queryBanner_BooksWithThisBanner(id);
            synchronized (this) {
                if (booksWithThisBanner == null) {
                    booksWithThisBanner = booksWithThisBannerNew;
                }
            }
        }
        // The cached list is not refreshed when books change; call resetBooksWithThisBanner to
        // requery.
        return booksWithThisBanner;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBooksWithThisBanner() {
        booksWithThisBanner = null;
    }

    /** Convenient call for the DAO's delete. Entity must attached to an entity context. */
    public void delete() {
        // Only entities loaded or inserted through a session have myDao set; a newly constructed
        // Banner throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for the DAO's update. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public List<Long> transientGetBookIds() {
        return bookIds;
    }

    public void transientSetBookIds(List<Long> bookIds) {
        this.bookIds = bookIds;
    }

    public List<Long> transientGetGenreIds() {
        return genreIds;
    }

    public void transientSetGenreIds(List<Long> genreIds) {
        this.genreIds = genreIds;
    }

    /**
     * Returns the same mapped coverId field as getCoverId, so setting it here is persisted by the
     * next update.
     */
    public Long transientGetCoverId() {
        return coverId;
    }

    public void transientSetCoverId(Long coverId) {
        this.coverId = coverId;
    }

    public Boolean transientIsDeleted() {
        return isDeleted;
    }

    public void transientSetIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
    // KEEP METHODS END

}

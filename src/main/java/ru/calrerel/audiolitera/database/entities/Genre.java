package ru.calrerel.audiolitera.database.entities;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A genre row. Its books and banners are loaded lazily through the DaoSession; groupIds is kept in
 * memory only.
 */
public class Genre {

    /**
     * Values for the type field. These are boxed Integers, so compare them with equals() and not
     * ==.
     */
    public static final Integer TYPE_DEFAULT = 0;
    public static final Integer TYPE_BANNER = 1;
    public static final Integer TYPE_NEW_COLLECTIONS = 2;
    public static final Integer TYPE_EXPANDED_COLLECTIONS = 3;
    public static final Integer TYPE_DYNAMIC = 4;

    private Long id;
    private Integer type;
    private String title;
    private Integer colorBackground;
    private Integer colorText;
    private Integer colorSubText;
    /**
     * A primitive boolean, so it is never null, unlike the other columns.
     */
    private boolean buyAll;
    private Integer orderNumber;
    private Long coverId;
    private Integer coverVersion;
    /**
     * This field has no getter that loads it from the database; only booksWithThisGenre and
     * bannersWithThisGenre are queried.
     */
    private List<Book> booksWithThisGenre;
    private List<Book> booksWithThisGenreTag;
    private List<Banner> bannersWithThisGenre;
    /**
     * This list is not a constructor argument and is not read from a cursor, so it is null on
     * entities loaded from the database until it is set.
     */
    private List<Long> groupIds;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GenreDao myDao;

    public Genre() {
    }

    public Genre(Long id, Integer type, String title, Integer colorBackground, Integer colorText, Integer colorSubText, boolean buyAll, Integer orderNumber, Long coverId, Integer coverVersion) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.colorBackground = colorBackground;
        this.colorText = colorText;
        this.colorSubText = colorSubText;
        this.buyAll = buyAll;
        this.orderNumber = orderNumber;
        this.coverId = coverId;
        this.coverVersion = coverVersion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so every later delete, update, refresh, or relation
        // load throws a DaoException.
        myDao = daoSession != null ? daoSession.getGenreDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(Integer colorBackground) {
        this.colorBackground = colorBackground;
    }

    public Integer getColorText() {
        return colorText;
    }

    public void setColorText(Integer colorText) {
        this.colorText = colorText;
    }

    public Integer getColorSubText() {
        return colorSubText;
    }

    public void setColorSubText(Integer colorSubText) {
        this.colorSubText = colorSubText;
    }

    public boolean getBuyAll() {
        return buyAll;
    }

    public void setBuyAll(boolean buyAll) {
        this.buyAll = buyAll;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Book> getBooksWithThisGenre() {
        // On the first call it queries by id and caches the result. Later calls return the same
        // list until resetBooksWithThisGenre, even if the rows have changed.
        if (booksWithThisGenre == null) {
            __throwIfDetached();
            // The query runs outside the lock, so two threads can both query at the same time; the
            // recheck below keeps the first result and discards the other.
            List<Book> booksWithThisGenreNew = daoSession.getBookDao()._queryGenre_BooksWithThisGenre(id);
            synchronized (this) {
                if(booksWithThisGenre == null) {
                    booksWithThisGenre = booksWithThisGenreNew;
                }
            }
        }
        return booksWithThisGenre;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBooksWithThisGenre() {
        booksWithThisGenre = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Banner> getBannersWithThisGenre() {
        if (bannersWithThisGenre == null) {
            __throwIfDetached();
            // Same lazy load and recheck as the book list, using the banner DAO.
            List<Banner> bannersWithThisGenreNew = daoSession.getBannerDao()._queryGenre_BannersWithThisGenre(id);
            synchronized (this) {
                if(bannersWithThisGenre == null) {
                    bannersWithThisGenre = bannersWithThisGenreNew;
                }
            }
        }
        return bannersWithThisGenre;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBannersWithThisGenre() {
        bannersWithThisGenre = null;
    }

    /**
     * Returns whatever list was last set, or null if none was set, with no copy and no database
     * access.
     */
    public List<Long> getTransientGroupIds() {
        return groupIds;
    }

    public void setTransientGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The entity must be attached to a session; otherwise this throws before the DAO is used.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * An entity is detached when it was built with a constructor and never attached to a session,
     * or when it was given a null session.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}

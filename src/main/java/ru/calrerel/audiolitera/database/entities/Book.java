package ru.calrerel.audiolitera.database.entities;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

import ru.calrerel.audiolitera.database.Database;

/**
 * Entity mapped to table "BOOK". Its audios, creators and genre are loaded lazily through the
 * DaoSession; the per-user state lives in BookExtraData.
 */
public class Book {

    /**
     * The catalogue's id. equals() depends on it alone.
     */
    private Long id;
    private Long genreId;
    private String title;
    private String tags;
    private String signature;
    private String description;
    private Integer orderNumber;
    private Long coverId;
    private Integer coverVersion;
    private Long audioSize;
    private Long audioLength;
    private String productId;
    private Boolean isFree;
    private Boolean isDeleted;
    private Boolean isNoSubscribe;
    private Date allowSubscribeDate;
    private String price;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BookDao myDao;

    private Genre genre;
    /**
     * The genreId the cached genre was loaded for. When genreId changes, the genre is reloaded.
     */
    private transient Long genre__resolvedKey;

    private List<Audio> audioList;
    private List<Creator> authors;
    private List<Creator> readers;
    private List<Creator> publishers;

    // KEEP FIELDS - put your custom fields here
    /**
     * Filled from the server answer only; DatabaseUpdater turns them into CREATOR rows.
     */
    public transient String transientAuthor;
    /**
     * These fields are not bound by BookDao, so they never reach the BOOK table.
     */
    public transient String transientReader;
    public transient String transientPublisher;
    public transient Long transientPublisherId;
    // KEEP FIELDS END

    public Book() {
    }

    public Book(Long id, Long genreId, String title, String tags, String signature, String description, Integer orderNumber, Long coverId, Integer coverVersion, Long audioSize, Long audioLength, String productId, Boolean isFree, Boolean isDeleted, Boolean isNoSubscribe, Date allowSubscribeDate, String price) {
        this.id = id;
        this.genreId = genreId;
        this.title = title;
        this.tags = tags;
        this.signature = signature;
        this.description = description;
        this.orderNumber = orderNumber;
        this.coverId = coverId;
        this.coverVersion = coverVersion;
        this.audioSize = audioSize;
        this.audioLength = audioLength;
        this.productId = productId;
        this.isFree = isFree;
        this.isDeleted = isDeleted;
        this.isNoSubscribe = isNoSubscribe;
        this.allowSubscribeDate = allowSubscribeDate;
        this.price = price;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBookDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(Long audioSize) {
        this.audioSize = audioSize;
    }

    public Long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(Long audioLength) {
        this.audioLength = audioLength;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsNoSubscribe() {
        return isNoSubscribe;
    }

    public void setIsNoSubscribe(Boolean isNoSubscribe) {
        this.isNoSubscribe = isNoSubscribe;
    }

    public Date getAllowSubscribeDate() {
        return allowSubscribeDate;
    }

    public void setAllowSubscribeDate(Date allowSubscribeDate) {
        this.allowSubscribeDate = allowSubscribeDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** To-one relationship, resolved on first access. */
    public Genre getGenre() {
        Long __key = this.genreId;
        if (genre__resolvedKey == null || !genre__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Genre genreNew = daoSession.getGenreDao().load(__key);
            // The genre and its key are updated together under the lock.
            synchronized (this) {
                genre = genreNew;
                genre__resolvedKey = __key;
            }
        }
        return genre;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Audio> getAudioList() {
        // Loaded outside the lock. If two threads race, the first list stored is kept and the
        // other result is dropped.
        if (audioList == null) {
            __throwIfDetached();
            List<Audio> audioListNew = daoSession.getAudioDao()._queryBook_AudioList(id);
            synchronized (this) {
                if (audioList == null) {
                    audioList = audioListNew;
                }
            }
        }
        return audioList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAudioList() {
        audioList = null;
    }

    /**
     * Also used for a book parsed from the server, whose audios are not in the database yet.
     */
    public void setAudioList(List<Audio> audioList) {
        // Replaces the cached list directly. A detached book with a list set here returns it from
        // getAudioList instead of throwing.
        this.audioList = audioList;
    }

    /** To-many relationship: CREATOR rows of type 0. */
    public List<Creator> getAuthors() {
        if (authors == null) {
            __throwIfDetached();
            List<Creator> authorsNew = daoSession.getCreatorDao()._queryBook_Creators(id, 0);
            synchronized (this) {
                if (authors == null) {
                    authors = authorsNew;
                }
            }
        }
        return authors;
    }

    /** To-many relationship: CREATOR rows of type 1. */
    public List<Creator> getReaders() {
        if (readers == null) {
            __throwIfDetached();
            List<Creator> readersNew = daoSession.getCreatorDao()._queryBook_Creators(id, 1);
            synchronized (this) {
                if (readers == null) {
                    readers = readersNew;
                }
            }
        }
        return readers;
    }

    /** To-many relationship: CREATOR rows of type 2. */
    public List<Creator> getPublishers() {
        if (publishers == null) {
            __throwIfDetached();
            List<Creator> publishersNew = daoSession.getCreatorDao()._queryBook_Creators(id, 2);
            synchronized (this) {
                if (publishers == null) {
                    publishers = publishersNew;
                }
            }
        }
        return publishers;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    /**
     * This may insert a BookExtraData row into the user database, on the first call for this book.
     */
    public BookExtraData getExtraData() {
        return BookExtraData.createIfNotExists(this);
    }

    /**
     * The total length the server gave for the book's audios.
     */
    public Long getAudioDuration() {
        // The stored value as given, not a sum over the audio list.
        return audioLength;
    }

    /**
     * Group and deleted rows are skipped; an audio without a user-data row counts as not
     * downloaded.
     */
    public boolean isAllAudioDownloaded() {
        // Needs an attached book, or a list set through setAudioList.
        List<Audio> audios = getAudioList();
        for (int i = 0; i < audios.size(); i++) {
            Audio audio = audios.get(i);
            // Null flags count as false.
            if (Boolean.TRUE.equals(audio.getIsGroup()) || Boolean.TRUE.equals(audio.getIsDeleted())) {
                continue;
            }
            // One user-database lookup per audio.
            AudioExtraData extraData = Database.loadById(AudioExtraData.class, audio.getId());
            if (extraData == null || !Boolean.TRUE.equals(extraData.getIsDownloaded())) {
                return false;
            }
        }
        // A book with no audios, or only group and deleted ones, counts as fully downloaded.
        return true;
    }

    /**
     * Two books without an id are never equal, not even the same object.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is the database id alone, as for Audio.
        return obj instanceof Book && id != null && id.equals(((Book) obj).getId());
    }
    // KEEP METHODS END

    private void __throwIfDetached() {
        // myDao is set only through __setDaoSession, that is, when a DAO attaches the entity.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}

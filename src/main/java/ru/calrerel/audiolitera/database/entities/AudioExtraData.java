/*
 * Keeps a companion record for an Audio, keyed by the audio's id, with its book and genre ids, an
 * audio position, a local version, a download flag, a storage type and a download date.
 * createIfNotExists is the entry point reached from Audio.getExtendData: it loads the record by
 * audio id and, if none exists, builds one from the audio's book and genre and saves it. The
 * related book and audio objects are loaded lazily by id and cached until their id setters clear
 * them.
 */
package ru.calrerel.audiolitera.database.entities;

import java.util.Date;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;

public class AudioExtraData {

    /**
     * These fields are public as well as having accessors; assigning audioId or bookId directly
     * skips the cache reset that setAudioId and setBookId perform.
     */
    public Long audioId;
    public long bookId;
    public long genreId;
    public int genreType;
    private int audioPosition;
    private Integer localAudioVersion;
    private Boolean isDownloaded;
    private int storageType;
    private Date downloadDate;
    /**
     * Lazily loaded caches that stay null until their getter runs.
     */
    private Book book;
    private Audio audio;

    public AudioExtraData() {
    }

    public AudioExtraData(Long audioId, long bookId, long genreId, int genreType, int audioPosition, Integer localAudioVersion, Boolean isDownloaded, int storageType, Date downloadDate) {
        this.audioId = audioId;
        this.bookId = bookId;
        this.genreId = genreId;
        this.genreType = genreType;
        this.audioPosition = audioPosition;
        this.localAudioVersion = localAudioVersion;
        this.isDownloaded = isDownloaded;
        this.storageType = storageType;
        this.downloadDate = downloadDate;
    }

    public static AudioExtraData createIfNotExists(Audio audio) {
        // An existing record is returned as found, without copying book or genre from the audio
        // again.
        AudioExtraData result = Database.loadById(AudioExtraData.class, audio.getId());
        if (result == null) {
            // A new record starts at position 0, localAudioVersion -1, not downloaded, storage
            // type 0 and no date. Its genre fields come from the audio's book, so the audio must
            // be attached for getBook to work.
            result = new AudioExtraData(audio.getId(), audio.getBookId(), audio.getBook().getGenreId(), audio.getBook().getGenre().getType(), 0, -1, false, 0, null);
            Database.save(AudioExtraData.class, result);
        }
        return result;
    }

    public Audio getAudio() {
        // A null audioId skips the lookup. A lookup that finds nothing leaves audio null, so the
        // next call tries again.
        if (audio == null && audioId != null) {
            audio = DaoFacade.loadById(Audio.class, audioId);
        }
        return audio;
    }

    public Long getAudioId() {
        return audioId;
    }

    public int getAudioPosition() {
        return audioPosition;
    }

    public Book getBook() {
        // bookId is primitive, so there is always an id to look up; the result is cached only once
        // it is non-null.
        if (book == null) {
            book = DaoFacade.loadById(Book.class, bookId);
        }
        return book;
    }

    public long getBookId() {
        return bookId;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public long getGenreId() {
        return genreId;
    }

    public int getGenreType() {
        return genreType;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public Integer getLocalAudioVersion() {
        return localAudioVersion;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
        // Drops the cached Audio so that the next getAudio loads the new id.
        this.audio = null;
    }

    public void setAudioPosition(int audioPosition) {
        this.audioPosition = audioPosition;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
        // Drops the cached Book so that the next getBook loads the new id.
        this.book = null;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setGenreType(int genreType) {
        this.genreType = genreType;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setLocalAudioVersion(Integer localAudioVersion) {
        this.localAudioVersion = localAudioVersion;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }
}

package ru.calrerel.audiolitera.database.entities;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;

/**
 * Per-user state of a book (bookmark, last listened audio), kept in the user database; its key is
 * the book's id.
 */
public class BookExtraData {

    private Long id;
    private Long lastListenAudioId;
    private Boolean isBookmark;
    private Book book;

    public BookExtraData() {
    }

    public BookExtraData(Long id, Long lastListenAudioId, Boolean isBookmark) {
        this.id = id;
        this.lastListenAudioId = lastListenAudioId;
        this.isBookmark = isBookmark;
    }

    /**
     * Returns the stored row, or saves a new one with no last audio and no bookmark. The book must
     * be non-null; its id becomes this row's key.
     */
    public static BookExtraData createIfNotExists(Book book) {
        // One row per book: the row shares its key with the book's id.
        BookExtraData result = Database.loadById(BookExtraData.class, book.getId());
        if (result == null) {
            result = new BookExtraData(book.getId(), null, false);
            Database.save(BookExtraData.class, result);
        }
        return result;
    }

    /**
     * The book is in the catalogue database, so it is looked up there and kept once found.
     */
    public Book getBook() {
        // With a null id, null is returned without a lookup; a book that is not found is looked up
        // again on each call.
        if (book == null && id != null) {
            book = DaoFacade.loadById(Book.class, id);
        }
        return book;
    }

    public Audio getLastListenAudio() {
        // Not kept: every call loads the audio again.
        return lastListenAudioId == null ? null : DaoFacade.loadById(Audio.class, lastListenAudioId);
    }

    public void setLastListenAudio(Audio audio) {
        lastListenAudioId = audio == null ? null : audio.getId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLastListenAudioId() {
        return lastListenAudioId;
    }

    public void setLastListenAudioId(Long lastListenAudioId) {
        this.lastListenAudioId = lastListenAudioId;
    }

    public Boolean getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(Boolean isBookmark) {
        this.isBookmark = isBookmark;
    }
}

package ru.calrerel.audiolitera.database.entities;

import ru.calrerel.audiolitera.database.DaoFacade;

/**
 * A watched book, kept in the user database; ids grow with insertion.
 */
public class WatchHistory {

    private Long id;
    private Long bookId;
    /**
     * Not a column; getBook loads it on demand.
     */
    private Book book;

    public WatchHistory() {
    }

    public WatchHistory(Long id, Long bookId) {
        this.id = id;
        this.bookId = bookId;
    }

    /**
     * The book is in the catalogue database, so it is looked up there and kept once found.
     */
    public Book getBook() {
        // While book is null, the lookup runs again on every call. A later bookId change does not
        // reload a book already found.
        if (book == null && bookId != null) {
            book = DaoFacade.loadById(Book.class, bookId);
        }
        return book;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }
}

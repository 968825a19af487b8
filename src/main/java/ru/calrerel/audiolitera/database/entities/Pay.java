package ru.calrerel.audiolitera.database.entities;

import java.util.Date;

import ru.calrerel.audiolitera.database.DaoFacade;

/**
 * A paid book, kept in the user database; its key is the book's id.
 */
public class Pay {

    private Long bookId;
    private Date created;
    private Boolean isPromo;
    private Boolean isWatched;
    /**
     * Not a column: PayDao binds only the four other fields, so the book is never stored with the
     * pay.
     */
    private Book book;

    public Pay() {
    }

    public Pay(Long bookId, Date created, Boolean isPromo, Boolean isWatched) {
        this.bookId = bookId;
        this.created = created;
        this.isPromo = isPromo;
        this.isWatched = isWatched;
    }

    /**
     * The book is in the catalogue database, so it is looked up there and kept once found.
     */
    public Book getBook() {
        // The lookup runs only while no book is held. If it finds nothing, the next call tries
        // again.
        if (book == null && bookId != null) {
            book = DaoFacade.loadById(Book.class, bookId);
        }
        return book;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Boolean getIsPromo() {
        return isPromo;
    }

    public void setIsPromo(Boolean isPromo) {
        this.isPromo = isPromo;
    }

    public Boolean getIsWatched() {
        return isWatched;
    }

    public void setIsWatched(Boolean isWatched) {
        this.isWatched = isWatched;
    }
}

package ru.calrerel.audiolitera.database.entities;

/**
 * Link row from a book to a further genre whose title is one of the book's tags.
 */
public class JoinBooksWithGenres {

    /**
     * All fields are boxed so unset values stay null rather than 0. id is the row key; bookId and
     * genreId hold ids of rows in other tables.
     */
    private Long id;
    private Long bookId;
    private Long genreId;

    public JoinBooksWithGenres() {
    }

    public JoinBooksWithGenres(Long id, Long bookId, Long genreId) {
        this.id = id;
        this.bookId = bookId;
        this.genreId = genreId;
    }

    public Long getBookId() {
        return bookId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public Long getId() {
        return id;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

/*
 * Plain holder for one SORTED_BOOK_BY_DATE row, filled and read by SortedBookByDateDao; every
 * field is a boxed type, so a NULL column maps to null.
 */
package ru.calrerel.audiolitera.database.entities;

/**
 * One place in the server's order of a genre's books; bookIndex counts from 0.
 */
public class SortedBookByDate {

    /**
     * Null until the row is inserted; the DAO then stores the generated rowid here.
     */
    private Long id;
    private Long bookId;
    private Long genreId;
    private Integer bookIndex;

    public SortedBookByDate() {
    }

    /**
     * The argument order matches the column order the DAO reads: id, bookId, genreId, bookIndex.
     */
    public SortedBookByDate(Long id, Long bookId, Long genreId, Integer bookIndex) {
        this.id = id;
        this.bookId = bookId;
        this.genreId = genreId;
        this.bookIndex = bookIndex;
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

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public Integer getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(Integer bookIndex) {
        this.bookIndex = bookIndex;
    }
}

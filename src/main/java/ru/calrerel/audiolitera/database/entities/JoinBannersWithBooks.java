/*
 * Holds one link row between a book id and a banner id, plus the row's own id; all three are
 * nullable Long fields, which JoinBannersWithBooksDao reads and writes through the getters,
 * setters and three-argument constructor.
 */
package ru.calrerel.audiolitera.database.entities;

public class JoinBannersWithBooks {

    private Long id;
    private Long bookId;
    private Long bannerId;

    public JoinBannersWithBooks() {
    }

    public JoinBannersWithBooks(Long id, Long bookId, Long bannerId) {
        this.id = id;
        this.bookId = bookId;
        this.bannerId = bannerId;
    }

    public Long getBannerId() {
        return bannerId;
    }

    public Long getBookId() {
        return bookId;
    }

    public Long getId() {
        return id;
    }

    public void setBannerId(Long bannerId) {
        this.bannerId = bannerId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

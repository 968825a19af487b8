/*
 * One recommendation, holding the ids of the recommended book and the base book plus a TYPE_
 * reason code. The getters load each Book through DaoFacade on first use and keep it for later
 * calls.
 */
package ru.calrerel.audiolitera.internet.model;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Book;

public class RecommendInfo {
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_BUY = 1;
    public static final int TYPE_LISTEN = 2;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_RAND = 5;

    public long bookId;
    public int type;
    public long baseBookId;

    private Book baseBook;
    private Book book;

    public Book getBaseBook() {
        // A null result from loadById is not kept, so the lookup runs again on the next call.
        if (baseBook == null) {
            baseBook = DaoFacade.loadById(Book.class, baseBookId);
        }
        return baseBook;
    }

    public Book getBook() {
        if (book == null) {
            book = DaoFacade.loadById(Book.class, bookId);
        }
        return book;
    }
}

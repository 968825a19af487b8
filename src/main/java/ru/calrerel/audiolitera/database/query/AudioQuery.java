/*
 * Queues raw SQL fragments that select the Audio rows of one book onto the shared LoadBatch, and
 * returns that same batch so calls can be chained. Each fragment joins BOOK, so only audios whose
 * book row exists come back, and every fragment excludes deleted audios. The onlyPaid flag adds a
 * bound IS_FREE <> TYPE_FRAGMENT filter.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;

public class AudioQuery extends BaseQuery
{
    public AudioQuery(LoadBatch builder){
        super(builder);
    }

    /**
     * Queues the non-deleted audios of a book in ORDER_NUMBER order; with onlyPaid, rows whose
     * IS_FREE equals TYPE_FRAGMENT (the free fragments) are left out.
     */
    public LoadBatch queryAudiosByBook(Book book, boolean onlyPaid){
        if (onlyPaid){
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID WHERE T.BOOK_ID = " +
                    "? AND T.IS_FREE <> ? AND T.IS_DELETED = 0 ORDER BY T.ORDER_NUMBER",
                    String.valueOf(book.getId()), String.valueOf(Audio.TYPE_FRAGMENT));
        }else{
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID WHERE T.BOOK_ID = " +
                    "? AND T.IS_DELETED = 0 ORDER BY T.ORDER_NUMBER", String.valueOf(book.getId()));
        }
        return getBuilder();
    }

    /**
     * Group rows are skipped (IS_GROUP = 0). Rows are sorted by IS_FREE before ORDER_NUMBER, so
     * rows with the lower IS_FREE value fill the limit first; with limit 5, at most five rows come
     * back. The limit is bound as a string parameter like the other values.
     */
    public LoadBatch queryAudiosByBookLimit(Book book, boolean onlyPaid, Integer limit){
        if (onlyPaid){
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID WHERE T.BOOK_ID = ? " +
                            "AND T.IS_FREE <> ? AND T.IS_GROUP = 0 AND T.IS_DELETED = 0 ORDER BY T.IS_FREE, T.ORDER_NUMBER LIMIT ?",
                    String.valueOf(book.getId()), String.valueOf(Audio.TYPE_FRAGMENT), String.valueOf(limit));
        }else{
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID WHERE T.BOOK_ID = ? " +
                            "AND T.IS_GROUP = 0 AND T.IS_DELETED = 0 ORDER BY T.IS_FREE, T.ORDER_NUMBER LIMIT ?",
                    String.valueOf(book.getId()), String.valueOf(limit));
        }
        return getBuilder();
    }

    /**
     * Rows come back only when the book's genre TYPE differs from Genre.TYPE_DYNAMIC; for a book
     * in such a genre the result is empty. Group rows are skipped. The onlyPaid branch orders by
     * ORDER_NUMBER alone, while the other branch orders by IS_FREE first.
     */
    public LoadBatch queryAudiosByGenreType(Book book, boolean onlyPaid){
        if (onlyPaid){
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID INNER JOIN GENRE G ON " +
                            "G._ID = B.GENRE_ID WHERE G.TYPE <> ? AND T.BOOK_ID = ? AND T.IS_FREE <> ? AND T.IS_GROUP " +
                            "= 0 " +
                            "AND T.IS_DELETED = 0 ORDER BY T.ORDER_NUMBER", String.valueOf(Genre.TYPE_DYNAMIC),
                    String.valueOf(book.getId()), String.valueOf(Audio.TYPE_FRAGMENT));
        }else{
            getBuilder().addRawQuery(Audio.class, " INNER JOIN BOOK B ON B._ID = T.BOOK_ID INNER JOIN GENRE G ON " +
                            "G._ID = B.GENRE_ID WHERE G.TYPE <> ? AND T.BOOK_ID = ? AND T.IS_GROUP = 0 AND T.IS_DELETED =" +
                            " 0 ORDER BY T.IS_FREE, T.ORDER_NUMBER", String.valueOf(Genre.TYPE_DYNAMIC),
                    String.valueOf(book.getId()));
        }
        return getBuilder();
    }
}

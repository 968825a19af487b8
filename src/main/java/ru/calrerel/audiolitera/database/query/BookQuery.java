/*
 * Queues Book-related selections onto a shared LoadBatch. Most methods add an SQL fragment that
 * refers to the entity table as T; the count methods instead add a BatchFunction that runs its own
 * SELECT on the DatabaseManager singleton's dump session and returns the count in a list. Every
 * method returns the same batch so calls can be chained. Random ordering is made repeatable by
 * seedHash, which turns an integer seed into a fixed decimal fraction that is spliced into ORDER
 * BY.
 */
package ru.calrerel.audiolitera.database.query;

import android.database.Cursor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.GenericHolder;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Pay;

public class BookQuery extends BaseQuery
{
    public BookQuery(LoadBatch builder){
        super(builder);
    }

    /**
     * Algorithm for generate random string hash for books in random
     * @param startIndex index used for generating hash
     * @return hash string, or null if MD5 is unavailable.
     */
    private String seedHash(int startIndex){
        StringBuffer sb = new StringBuffer();
        String seedHash = null;
        try {
            // A java.util.Random built with a fixed seed always yields the same first nextLong. So
            // the same startIndex gives the same hash, and queryRandomBooks gives the same book
            // order on every page.
            Long longSeed = new Random(startIndex).nextLong();
            byte[] bytes =  new byte[8];
            // Writes the long big-endian: the lowest byte goes to bytes[7], then the value shifts
            // right by 8, so bytes[0] ends up holding the highest byte.
            for(int i = 7; i >= 0; i--){
                bytes[i] = (byte)(longSeed & 0xFF);
                longSeed = longSeed >> 8;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1, 3) keeps the last two,
                // which pads each byte to two characters: 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1, 3));
            }
            seedHash = sb.toString();
            // Mapping a–f to digits leaves only decimal digits in the 32-character string. With
            // the "0." prefix it then reads as a numeric fraction below 1 when spliced into SQL.
            seedHash = seedHash.replace('a', '5');
            seedHash = seedHash.replace('b', '0');
            seedHash = seedHash.replace('c', '3');
            seedHash = seedHash.replace('d', '6');
            seedHash = seedHash.replace('e', '9');
            seedHash = seedHash.replace('f', '1');
            seedHash = "0." + seedHash;
        } catch (NoSuchAlgorithmException e) {
            // no MD5 available: fall through and return null
        }
        return seedHash;
    }

    /**
     * Registers a transformer for Book results. It collects each book's id and builds a
     * BookExtraData(id, null, false) per book; queryBooksByTag calls it right after queueing its
     * fragment.
     */
    private void attachExtraData(){
        getBuilder().addFiltered(Book.class, new LoadBatch.Transformer() {
            @Override
            public List<Object> transform(List<Object> list) {
                List<Long> bookIds = new ArrayList<Long>();
                List<BookExtraData> extraDatas = new ArrayList<BookExtraData>();
                for (int i = 0; i < list.size(); i++) {
                    bookIds.add(((Book)list.get(i)).getId());
                    extraDatas.add(new BookExtraData(((Book)list.get(i)).getId(), null, false));
                }

                return null;
            }
        });
    }

    /**
     * Queues every Pay row, newest CREATED first.
     */
    public LoadBatch queryPayHistory(){
        getBuilder().addQuery(true, Pay.class, " ORDER BY T.CREATED DESC");
        return getBuilder();
    }

    /**
     * rowType 1 reads the play-time ranking table and rowType 2 the purchase ranking table, both
     * for GENRE_ID 22 in BOOK_INDEX order. Any other value queues nothing and returns the batch
     * unchanged.
     */
    public LoadBatch querySortedBooks(int rowType){
        switch(rowType){
            case 1:
                getBuilder().addRawQuery(Book.class, "INNER JOIN SORTED_BOOK_BY_PLAY_TIME S ON T._ID = S.BOOK_ID " +
                        "WHERE S.GENRE_ID = 22 AND T.IS_DELETED = 0 ORDER BY S.BOOK_INDEX");
                break;
            case 2:
                getBuilder().addRawQuery(Book.class, "INNER JOIN SORTED_BOOK_BY_PURCHASE S ON T._ID = S.BOOK_ID " +
                        "WHERE S.GENRE_ID = 22 AND T.IS_DELETED = 0 ORDER BY S.BOOK_INDEX");
                break;
        }
        return getBuilder();
    }

    public LoadBatch countBooksByTitle(final String title){
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch builder) {
                // This runs when the batch applies the function, not when countBooksByTitle is
                // called. COUNT(DISTINCT T._ID) is needed because the AUDIO join yields one row
                // per matching audio, so a book with three matching audios still counts once. The
                // title is matched as a substring of the book title or of any of its audio titles.
                final String raw = "SELECT COUNT(DISTINCT T._ID) FROM BOOK T INNER JOIN GENRE G ON G._ID = T.GENRE_ID " +
                        "INNER JOIN AUDIO A ON A.BOOK_ID = T._ID WHERE G.TYPE <> " + Genre.TYPE_DYNAMIC + " AND T.IS_DELETED = 0 AND " +
                        "(T.TITLE LIKE ? OR A.TITLE LIKE ?)";
                List<Object> resultsList = new ArrayList<>();
                Cursor cursor = DatabaseManager.getInstance().getDumpSession().getDatabase().
                        rawQuery(raw, new String[]{"%" + title + "%", "%" + title + "%"});
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // The queued value is the count minus 3, so 10 matching books are
                            // reported as 7.
                            resultsList.add(cursor.getLong(0) - 3);
                        }
                        while (cursor.moveToNext());
                    }
                }
                finally {
                    cursor.close();
                }

                return resultsList;
            }
        });
        return getBuilder();
    }

    /**
     * GROUP BY T._ID collapses the per-audio rows of the AUDIO join to one row per book.
     * queryByShortcut adds a bound LIMIT of 3.
     */
    public LoadBatch queryBooksByTitle(String title, boolean queryByShortcut){
        if (!queryByShortcut){
            getBuilder().addRawQuery(Book.class, " INNER JOIN GENRE G ON G._ID = T.GENRE_ID INNER JOIN " +
                            "AUDIO A ON A.BOOK_ID = T._ID WHERE G.TYPE <> ? AND T.IS_DELETED = 0 AND " +
                            "(T.TITLE LIKE ? OR A.TITLE LIKE ?)" +
                            " GROUP BY T._ID",
                    String.valueOf(Genre.TYPE_DYNAMIC), "%" + title + "%", "%" + title + "%");
        }else{
            getBuilder().addRawQuery(Book.class, " INNER JOIN GENRE G ON G._ID = T.GENRE_ID INNER JOIN " +
                            "AUDIO A ON A.BOOK_ID = T._ID WHERE G.TYPE <> ? AND T.IS_DELETED = 0 AND " +
                            "(T.TITLE LIKE ? OR A.TITLE LIKE ?)" +
                            " GROUP BY T._ID LIMIT ?",
                    String.valueOf(Genre.TYPE_DYNAMIC), "%" + title + "%", "%" + title + "%", String.valueOf(3));
        }

        return getBuilder();
    }

    /**
     * Selects non-deleted books linked to the banner through JOIN_BANNERS_WITH_BOOKS.
     */
    public LoadBatch queryBooksByBanner(Banner banner, GenericHolder<Book> outBook){
        getBuilder().addRawQuery(Book.class, " INNER JOIN JOIN_BANNERS_WITH_BOOKS J ON " +
                        "J.BOOK_ID = T._ID WHERE J.BANNER_ID = ? AND T.IS_DELETED = 0",
                String.valueOf(banner.getId()));
        return getBuilder();
    }

    public LoadBatch countOtherBooks(Book book, int genreType){
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch builder) {
                List<Object> resultsList = new ArrayList<>();
                // Counts non-deleted books other than the given one whose genre TYPE is not
                // TYPE_DYNAMIC. The inner GROUP BY makes one row per book, and the outer COUNT(*)
                // counts those rows.
                final String raw = "SELECT COUNT(*) FROM (SELECT T._ID FROM BOOK T INNER JOIN GENRE G ON " +
                        "G._ID = T.GENRE_ID WHERE T._ID <> ? AND T.IS_DELETED = 0 AND G.TYPE <> ? " +
                        "GROUP BY T._ID)";
                Cursor cursor = DatabaseManager.getInstance().getDumpSession().getDatabase().
                        rawQuery(raw, new String[]{String.valueOf(book.getId()), String.valueOf(Genre.TYPE_DYNAMIC)});

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            resultsList.add(cursor.getLong(0));
                        }
                        while (cursor.moveToNext());
                    }
                }
                finally {
                    cursor.close();
                }

                return resultsList;
            }
        });
        return getBuilder();
    }

    /**
     * Excludes the given book and dynamic-type genres. The sort key multiplies each _ID by the
     * seed fraction and keeps the text from position length(_ID)+2: for _ID 42 and a fraction near
     * 0.1234567 the product is about 5.1851814, and substr from position 4 gives "51814". A fixed
     * seed keeps the order fixed, so offset and limit page through one stable shuffle.
     */
    public LoadBatch queryRandomBooks(Book book, int seed, int offset, int limit){
        getBuilder().addRawQuery(Book.class, "INNER JOIN GENRE G ON G._ID = T.GENRE_ID WHERE T._ID <> ? AND " +
                        "T.IS_DELETED = 0 AND G.TYPE <> ? GROUP BY T._ID ORDER BY substr(T._ID * " + seedHash(seed) +
                        ", length(T._ID) + 2) LIMIT ? OFFSET ?",
                String.valueOf(book.getId()), String.valueOf(Genre.TYPE_DYNAMIC),
                String.valueOf(limit), String.valueOf(offset));
        return getBuilder();
    }

    /**
     * Matches on the creator's name rather than its id, so every book that has a creator row with
     * that name is returned. GROUP BY T._ID keeps a book with several such rows to one result.
     */
    public LoadBatch queryBooksByCreator(Creator creator){
        getBuilder().addRawQuery(Book.class, " INNER JOIN CREATOR R ON T._ID = R.BOOK_ID WHERE R.NAME = ? AND T" +
                ".IS_DELETED = 0 GROUP BY T._ID", String.valueOf(creator.getName()));
        return getBuilder();
    }

    /**
     * sortType 0, 1 and 2 read the date, play-time and purchase ranking tables for the genre, in
     * BOOK_INDEX order. sortType 3 reads BOOK by GENRE_ID, sorted by title. Any other value queues
     * nothing.
     */
    public LoadBatch queryBooksByGenreSort(Genre genre, int sortType){
        switch(sortType) {
            case 0:
                getBuilder().addRawQuery(Book.class, "INNER JOIN SORTED_BOOK_BY_DATE S ON T._ID = S.BOOK_ID " +
                        "WHERE S.GENRE_ID = ? AND T.IS_DELETED = 0 ORDER BY S.BOOK_INDEX", String.valueOf(genre.getId()));
                break;
            case 1:
                getBuilder().addRawQuery(Book.class, "INNER JOIN SORTED_BOOK_BY_PLAY_TIME S ON T._ID = S.BOOK_ID " +
                        "WHERE S.GENRE_ID = ? AND T.IS_DELETED = 0 ORDER BY S.BOOK_INDEX", String.valueOf(genre.getId()));
                break;

            case 2:
                getBuilder().addRawQuery(Book.class, "INNER JOIN SORTED_BOOK_BY_PURCHASE S ON T._ID = S.BOOK_ID " +
                        "WHERE S.GENRE_ID = ? AND T.IS_DELETED = 0 ORDER BY S.BOOK_INDEX", String.valueOf(genre.getId()));
                break;

            case 3:
                getBuilder().addRawQuery(Book.class, "WHERE T.GENRE_ID = ? AND T.IS_DELETED = 0 ORDER BY T.TITLE ASC",
                        String.valueOf(genre.getId()));
                break;
        }
        return getBuilder();
    }

    /**
     * Returns BookExtraData rows whose IS_BOOKMARK is above 0, not Book rows.
     */
    public LoadBatch queryBookmarks(){
        getBuilder().addQuery(true, BookExtraData.class, "WHERE T.IS_BOOKMARK > 0");
        return getBuilder();
    }

    /**
     * The two patterns match a tag at the start of TAGS or after "; ", and both require a
     * semicolon right after it. With TAGS "drama; comedy;", "comedy" matches the second pattern,
     * while "com" matches neither.
     */
    public LoadBatch queryBooksByTag(final String tagTitle){
        getBuilder().addRawQuery(Book.class, " WHERE (T.TAGS LIKE ? OR T.TAGS LIKE ?) AND T.IS_DELETED = 0",
                tagTitle + ";%", "%; " + tagTitle + ";%");
        attachExtraData();
        return getBuilder();
    }

    /**
     * Works from AudioExtraData rather than Book. GROUP BY T.BOOK_ID yields one downloaded row per
     * book, sorted by DOWNLOAD_DATE descending, and rows whose GENRE_TYPE is TYPE_DYNAMIC are
     * skipped.
     */
    public LoadBatch queryDownloadedBooks(){
        getBuilder().addQuery(true, AudioExtraData.class, " WHERE T.IS_DOWNLOADED > 0 AND T.GENRE_TYPE <> ? " +
                        "GROUP BY T.BOOK_ID ORDER BY T.DOWNLOAD_DATE DESC",
                String.valueOf(Genre.TYPE_DYNAMIC));
        return getBuilder();
    }
}

/*
 * Adds tag-related loads to a shared LoadBatch. Each public method either queues a raw entity
 * query through addRawQuery or a BatchFunction through addCustom, and then returns the same batch
 * for chaining. Each BatchFunction runs raw SQL on the database of DatabaseManager's dump session.
 * It walks the cursor into a List<Object> of TagBookV2 objects, tag names or a count, and closes
 * the cursor in finally. The anonymous functions use their captured final arguments whenever
 * LoadBatch calls apply, while filterTagsByBook reads the book id at the moment it is called.
 */
package ru.calrerel.audiolitera.database.query;

import android.database.Cursor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.DaoSession;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.TagBookV2;

public class TagQuery extends BaseQuery {
    public TagQuery(LoadBatch builder) {
        super(builder);
    }

    /**
     * вызов загрузки связок тег-книга для книг из расширенных подборок
     * @return builder
     */
    public LoadBatch loadExpandedCollectionTags() {
        getBuilder().addCustom(new LoadBatch.BatchFunction() { //пользовательская функция запроса
            @Override
            public List<Object> apply(LoadBatch batch) {
                // The subquery picks books placed in banners that are linked to genres of type
                // TYPE_EXPANDED_COLLECTIONS. GROUP BY TAG_ID then keeps one link row per tag, and
                // LIMIT 20 caps the result at 20 tags.
                final String sqlQuery = "SELECT * " + //базовый запрос
                        "FROM TAG_BOOK_V2 " +
                        "WHERE BOOK_ID IN (SELECT B._ID " +
                        "FROM BOOK B " +
                        "INNER JOIN Join_Banners_With_Books JB ON JB.BOOK_ID = B._ID " +
                        "INNER JOIN Join_Genres_With_Banners JG ON JG.BANNER_ID = JB.BANNER_ID " +
                        "INNER JOIN GENRE G ON G._ID = JG.GENRE_ID " +
                        "WHERE G.TYPE = " + Genre.TYPE_EXPANDED_COLLECTIONS + ") " +
                        "GROUP BY TAG_ID LIMIT 20";

                List<Object> result = new ArrayList<>();
                DaoSession session = DatabaseManager.getInstance().getDumpSession();
                Cursor cursor = session.getDatabase().rawQuery(sqlQuery, null);
                try {
                    // moveToFirst is false for an empty result, so an empty list is returned.
                    if (cursor.moveToFirst()) {
                        do {
                            TagBookV2 bookWithTag = new TagBookV2();
                            // Columns are read by position, which relies on TAG_BOOK_V2 having the
                            // column order id, tag id, book id under SELECT *.
                            bookWithTag.setId(cursor.getLong(0));
                            bookWithTag.setTagId(cursor.getLong(1));
                            bookWithTag.setBookId(cursor.getLong(2));
                            // These objects are built by hand rather than by a DAO, so the dump
                            // session is attached to each one explicitly.
                            bookWithTag.__setDaoSession(DatabaseManager.getInstance().getDumpSession());
                            result.add(bookWithTag);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return result;
            }
        });
        return getBuilder();
    }

    /*
        Возвращает названия тегов в случайном порядке,
        воспроизводимом с помощью параметра seed
     */
    public LoadBatch loadTagNamesRandomOrder(final long seed) {
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch batch) {
                String result = "";
                StringBuffer hexString = new StringBuffer();

                try {
                    // The same seed always gives the same long, so the same seed always gives the
                    // same tag order.
                    Long seedVal = (new Random(seed)).nextLong();
                    byte[] hash = new byte[8];
                    // Writes the long big-endian into 8 bytes; i = 7 takes the lowest byte. For
                    // example, 0x0102030405060708 becomes the bytes 01 02 03 04 05 06 07 08.
                    for (int i = 7; i >= 0; i--) {
                        hash[i] = (byte) (seedVal & 0xFF);
                        seedVal = seedVal >> 8;
                    }

                    MessageDigest algorithm = MessageDigest.getInstance("MD5");
                    algorithm.reset();
                    algorithm.update(hash);
                    hash = algorithm.digest();

                    for (int i = 0; i < hash.length; i++) {
                        // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the
                        // last two, so every byte gives two digits with a leading zero. For
                        // example, byte 0x0A becomes "10a", which becomes "0a".
                        hexString.append(Integer.toHexString(hash[i] & 0xFF | 0x100).substring(1, 3));
                    }
                    // Replaces each hex letter a–f with a digit, so the 32 hex digits become a
                    // decimal fraction literal. For example, "0a" becomes "05", giving text like
                    // 0.05….
                    result = "0." + hexString.toString()
                            .replace('a', '5')
                            .replace('b', '0')
                            .replace('c', '3')
                            .replace('d', '6')
                            .replace('e', '9')
                            .replace('f', '1');
                } catch (NoSuchAlgorithmException e) {
                    // If MD5 is unavailable, result is null and is concatenated as the word null.
                    // T._ID * null is then NULL for every row, so the sort key gives no order.
                    result = null;
                }

                // Multiplies each id by the fraction and sorts on the text after about the first
                // length(_ID) + 1 characters. For example, _ID 7 with 0.123456 gives 0.864192, and
                // substr from position 3 gives "864192". The sort keys are compared as text.
                final String sqlQuery = "SELECT * FROM TAG T " +
                        "ORDER BY substr(T._ID * " +
                        result +
                        ", length(T._ID) + 2)";

                List<Object> names = new ArrayList<Object>();
                DaoSession session = DatabaseManager.getInstance().getDumpSession();
                Cursor cursor = session.getDatabase().rawQuery(sqlQuery, null);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Only the NAME column of each tag row is returned, as a String.
                            names.add(cursor.getString(cursor.getColumnIndex("NAME")));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return names;
            }
        });
        return getBuilder();
    }

    /**
     * нахождение в базе связок тега-книги по названию тега
     * @param tagName название
     * @return builder
     */
    public LoadBatch filterTagsByName(String tagName) {
        // Only surrounding whitespace is removed, and a null tagName throws at trim.
        String normalizedTagName = tagName.trim();
        getBuilder().addRawQuery(
                TagBookV2.class,
                " INNER JOIN TAG TG ON TG._ID = T.TAG_ID WHERE UPPER(TG.NAME) = UPPER(?)",
                normalizedTagName);
        return getBuilder();
    }

    /**
     * выборка тегов по названию, ищется вхождение
     * @param nameReq поисковое сочетание символов
     * @param limited флаг ограничения запроса
     * @return builder
     */
    public LoadBatch searchTags(final String nameReq, final boolean limited) {
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch batch) {
                // LIKE with %nameReq% matches the text anywhere in the name; a % or _ inside
                // nameReq also acts as a wildcard. GROUP BY TG.NAME returns one row per distinct
                // tag name, and limited adds LIMIT 3.
                final String sqlQuery = "SELECT * " +
                        "FROM TAG_BOOK_V2 T " +
                        "INNER JOIN TAG TG ON TG._ID = T.TAG_ID " +
                        "WHERE TG.NAME LIKE ? " +
                        "GROUP BY TG.NAME" +
                        (limited ? " LIMIT " + String.valueOf(3) : "");

                List<Object> result = new ArrayList<>();
                DaoSession session = DatabaseManager.getInstance().getDumpSession();
                // The char '%' joined with a String gives a String, so for nameReq "rock" the
                // bound pattern is %rock%.
                Cursor cursor = session.getDatabase().rawQuery(sqlQuery,
                        new String[]{
                                '%' + nameReq + '%'
                        });
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            TagBookV2 bookWithTag = new TagBookV2();
                            // Column 2 is read into the book id and column 1 into the tag id,
                            // following SELECT * over TAG_BOOK_V2 (id, tag id, book id) then TAG.
                            bookWithTag.setBookId(cursor.getLong(2));
                            bookWithTag.setTagId(cursor.getLong(1));
                            // Only the book and tag ids are set; the link's own id is left unset.
                            bookWithTag.__setDaoSession(DatabaseManager.getInstance().getDumpSession());
                            result.add(bookWithTag);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return result;
            }
        });
        return getBuilder();
    }

    public LoadBatch filterTagsByBook(Book book) {
        getBuilder().addRawQuery(
                TagBookV2.class,
                " WHERE BOOK_ID = ?",
                book.getId().toString()
        );
        return getBuilder();
    }

    public LoadBatch loadRelatedTagNames(final Genre genre, final int limit) {
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch batch) {
                // Returns the distinct names of all tags on books that carry a tag whose name
                // equals the genre title.
                final String UNLIM_REQ =
                        "SELECT DISTINCT NAME FROM TAG T " +
                        "INNER JOIN TAG_BOOK_V2 TB ON TB.TAG_ID = T._ID " +
                        "WHERE TB.BOOK_ID IN (SELECT B._ID FROM BOOK B " +
                        "INNER JOIN TAG_BOOK_V2 TAB ON B._ID = TAB.BOOK_ID " +
                        "INNER JOIN TAG TG ON TG._ID = TAB.TAG_ID " +
                        "WHERE TG.NAME = ?)";
                final String LIM_REQ = UNLIM_REQ + " LIMIT " + String.valueOf(limit);
                String sqlQuery;
                // A limit of -1 means no LIMIT clause; any other value is appended as is. For
                // example, 5 gives LIMIT 5, and 0 returns no rows.
                if (limit == -1) {
                    sqlQuery = UNLIM_REQ;
                } else {
                    sqlQuery = LIM_REQ;
                }

                List<Object> result = new ArrayList<>();
                DaoSession session = DatabaseManager.getInstance().getDumpSession();
                Cursor cursor = session.getDatabase().rawQuery(sqlQuery,
                        new String[]{
                                String.valueOf(genre.getTitle())
                        });
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(cursor.getString(cursor.getColumnIndex("NAME")));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return result;
            }
        });
        return getBuilder();
    }

    public LoadBatch countTagsMatching(final String nameReq) {
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch batch) {
                // COUNT(*) returns exactly one row, so the list always holds a single Long.
                final String sqlQuery = "SELECT COUNT(*) " +
                        "FROM TAG " +
                        "WHERE NAME LIKE ?";

                List<Object> result = new ArrayList<>();
                DaoSession session = DatabaseManager.getInstance().getDumpSession();
                Cursor cursor = session.getDatabase().rawQuery(sqlQuery,
                        new String[]{
                                '%' + nameReq + '%'
                        });
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Subtracts 3 from the match count. For example, 5 matching tags give
                            // 2, and 1 matching tag gives -2, so the value can be negative.
                            result.add(cursor.getLong(0) - 3L);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return result;
            }
        });
        return getBuilder();
    }
}

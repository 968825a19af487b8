/*
 * Queues Creator selections onto the shared LoadBatch: exact-name lookups filtered by a TYPE value
 * of 0, 1 or 2, creators of one book, and substring searches. The search and count methods run
 * their own SELECT on the DatabaseManager singleton's dump session when the batch applies them.
 * Both of them leave out TYPE 2 creators.
 */
package ru.calrerel.audiolitera.database.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Creator;

public class CreatorQuery extends BaseQuery
{
    public CreatorQuery(LoadBatch builder){
        super(builder);
    }

    /**
     * LOWER(T.NAME) is compared for equality with nameString as given, so the argument must
     * already be lowercase: "anna" can match a stored "Anna", but "Anna" matches nothing. GROUP BY
     * T.NAME returns one row per distinct name. The same rules hold for the two methods below.
     */
    public LoadBatch queryPublishersByName(String nameString){
        getBuilder().addRawQuery(Creator.class, " WHERE T.TYPE = ? AND LOWER(T.NAME) = ? GROUP BY T.NAME",
                String.valueOf(2), nameString);
        return getBuilder();
    }

    public LoadBatch queryReadersByName(String nameString){
        getBuilder().addRawQuery(Creator.class, " WHERE T.TYPE = ? AND LOWER(T.NAME) = ? GROUP BY T.NAME",
                String.valueOf(1), nameString);
        return getBuilder();
    }

    public LoadBatch queryAuthorsByName(String nameString){
        getBuilder().addRawQuery(Creator.class, " WHERE T.TYPE = ? AND LOWER(T.NAME) = ? GROUP BY T.NAME",
                String.valueOf(0), nameString);
        return getBuilder();
    }

    /**
     * Type 2 creators are always left out. limited only caps the result at 3 rows.
     */
    public LoadBatch searchCreatorsByName(final String name, final boolean limited){
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch builder) {
                // GROUP BY NAME yields one row per distinct name. When limited is set, the limit
                // value is concatenated into the SQL instead of being bound.
                String raw = "SELECT * FROM CREATOR WHERE NAME LIKE ? AND TYPE <> "
                        + String.valueOf(2) + " GROUP BY NAME";

                if (limited){
                    raw += " LIMIT " + String.valueOf(3);
                }

                List<Object> resultsList = new ArrayList<>();
                Cursor cursor = DatabaseManager.getInstance().getDumpSession().getDatabase().
                        rawQuery(raw, new String[]{"%" + name + "%"});

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are read by position, so this relies on the CREATOR table
                            // having id, type, name and book id as its first four columns, in that
                            // order.
                            Long id = cursor.getLong(0);
                            Integer type = cursor.getInt(1);
                            String nameString = cursor.getString(2);
                            Long bookId = cursor.getLong(3);

                            Creator creator = new Creator();
                            creator.setId(id);
                            creator.setType(type);
                            creator.setName(nameString);
                            creator.setBookId(bookId);
                            // The Creator is built by hand from the cursor, so the dump session is
                            // attached to it explicitly.
                            creator.__setDaoSession(DatabaseManager.getInstance().getDumpSession());

                            resultsList.add(creator);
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
     * Both the book id and the type are bound as parameters. The fragment names BOOK_ID and TYPE
     * without the T alias.
     */
    public LoadBatch queryCreatorsByBook(Book book, int type){
        getBuilder().addRawQuery(Creator.class, " WHERE BOOK_ID = ? AND TYPE = ?", book.getId().toString(),
                String.valueOf(type));
        return getBuilder();
    }

    public LoadBatch countCreatorsByName(final String name){
        getBuilder().addCustom(new LoadBatch.BatchFunction() {
            @Override
            public List<Object> apply(LoadBatch builder) {
                // COUNT(DISTINCT NAME) matches the one-row-per-name grouping used by
                // searchCreatorsByName.
                String raw = "SELECT COUNT(DISTINCT NAME) FROM CREATOR WHERE NAME LIKE ? AND TYPE <> " + String.valueOf(2);
                List<Object> resultsList = new ArrayList<>();
                Cursor cursor = DatabaseManager.getInstance().getDumpSession().getDatabase().
                        rawQuery(raw, new String[]{"%" + name + "%"});
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // The queued value is the distinct-name count minus 3, so 5 matching
                            // names are reported as 2.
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
}

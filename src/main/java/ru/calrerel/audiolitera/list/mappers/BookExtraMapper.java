/*
 * Turns BookExtraData records into BookmarkItem rows that share one CollectionHeaderItem; an empty
 * input yields an empty list and creates no header.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookmarkItem;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;

public class BookExtraMapper implements AudioListAdapter.DataMapper<List<BookExtraData>> {
    @Override
    public List map(List<BookExtraData> data) {
        List result = new ArrayList<>();
        if (data.size() > 0) {
            // The header is built once and handed to every row; it is never added to the result
            // itself.
            CollectionHeaderItem header = new CollectionHeaderItem("Книги");

            for (int i = 0; i < data.size(); i++) {
                result.add(new BookmarkItem(header, data.get(i)));
            }
        }
        return result;
    }
}

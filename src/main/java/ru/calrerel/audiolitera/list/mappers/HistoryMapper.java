/*
 * Maps a WatchHistory entry to a one-element list with a BookItem for the book it refers to.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.WatchHistory;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookItem;

public class HistoryMapper implements AudioListAdapter.DataMapper<WatchHistory> {
    @Override
    public List map(WatchHistory data) {
        return Arrays.asList(new BookItem(data.getBook()));
    }
}

/*
 * Maps one Book to a fixed-size list holding a single BookControlPanelItem.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookControlPanelItem;

public class BookMapper implements AudioListAdapter.DataMapper<Book> {
    @Override
    public List map(Book data) {
        return Arrays.asList(new BookControlPanelItem(data));
    }
}

/*
 * Maps one Book to a fixed-size list with a single BookItem row.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookItem;

public class BookRowMapper implements AudioListAdapter.DataMapper<Book> {
    @Override
    public List map(Book data) {
        return Arrays.asList(new BookItem(data));
    }
}

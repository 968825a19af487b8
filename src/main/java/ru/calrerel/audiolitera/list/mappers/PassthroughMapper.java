/*
 * Returns the given BookmarkTitleItem unchanged as the only element of a fixed-size list.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookmarkTitleItem;

public class PassthroughMapper implements AudioListAdapter.DataMapper<BookmarkTitleItem> {
    @Override
    public List map(BookmarkTitleItem data) {
        return Arrays.asList(data);
    }
}

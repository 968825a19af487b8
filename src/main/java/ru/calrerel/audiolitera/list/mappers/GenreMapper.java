/*
 * Maps one Genre to a fixed-size list holding a single GenreItem.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.GenreItem;

public class GenreMapper implements AudioListAdapter.DataMapper<Genre> {
    @Override
    public List map(Genre data) {
        return Arrays.asList(new GenreItem(data));
    }
}

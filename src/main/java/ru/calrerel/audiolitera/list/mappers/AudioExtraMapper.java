/*
 * Maps one AudioExtraData to a one-element, fixed-size list holding a BookItem built from the
 * record's book.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookItem;

public class AudioExtraMapper implements AudioListAdapter.DataMapper<AudioExtraData> {

    @Override
    public List map(AudioExtraData data) {
        return Arrays.asList(new BookItem(data.getBook()));
    }
}

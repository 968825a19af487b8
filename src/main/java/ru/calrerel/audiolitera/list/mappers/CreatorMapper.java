/*
 * Maps one Creator to a fixed-size list holding a single CreatorItem.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.CreatorItem;

public class CreatorMapper implements AudioListAdapter.DataMapper<Creator> {
    @Override
    public List map(Creator data) {
        return Arrays.asList(new CreatorItem(data));
    }
}

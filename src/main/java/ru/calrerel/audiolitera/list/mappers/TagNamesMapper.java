/*
 * Collects each TagBookV2's tag name, in order, into one TagsItem, and returns a single-element
 * list even when there are no tags.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.TagsItem;
import ru.calrerel.audiolitera.database.entities.TagBookV2;

public class TagNamesMapper implements AudioListAdapter.DataMapper<List<TagBookV2>> {

    @Override
    public List map(List<TagBookV2> data) {
        List<String> tags = new ArrayList<>();
        for (TagBookV2 tag : data) {
            tags.add(tag.getTag().getName());
        }
        return Arrays.asList(new TagsItem(tags));
    }
}

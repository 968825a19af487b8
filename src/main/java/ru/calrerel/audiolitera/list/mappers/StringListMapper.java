/*
 * Wraps a non-empty list of strings in one TagsItem carrying the visibility flag, which defaults
 * to true; an empty list yields null.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.TagsItem;

public class StringListMapper implements AudioListAdapter.DataMapper<List<String>> {

    private boolean visible = true;

    public StringListMapper() {
    }

    public StringListMapper(boolean visible) {
        this.visible = visible;
    }

    @Override
    public List map(List<String> data) {
        if (data.size() > 0) {
            return Arrays.asList(new TagsItem(visible, data));
        } else
            return null;
    }
}

/*
 * Builds a search-result section of tags. It holds a header when at least one tag is present, then
 * one SearchTagItem each. A SearchMoreItem is added when the list is partial and moreCount is
 * positive.
 */
package ru.calrerel.audiolitera.list.mappers;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.SearchMoreItem;
import ru.calrerel.audiolitera.items.SearchTagItem;
import ru.calrerel.audiolitera.database.entities.TagBookV2;

public class TagListMapper implements AudioListAdapter.DataMapper<List<TagBookV2>> {
    private View.OnClickListener moreListener;
    private boolean fullList;
    private int moreCount;


    public TagListMapper(boolean fullList, int moreCount, View.OnClickListener moreListener) {
        this.fullList = fullList;
        this.moreCount = moreCount;
        this.moreListener = moreListener;
    }

    @Override
    public List map(List<TagBookV2> data) {
        List result = new ArrayList<>();
        if (data.size() > 0) {
            result.add(new CollectionHeaderItem("Жанры и теги"));
        }
        for (int i = 0; i < data.size(); i++) {
            TagBookV2 tag = data.get(i);
            result.add(new SearchTagItem(tag));
        }
        // With fullList false and moreCount 4 the row is added even for an empty tag list;
        // moreCount 0 or fullList true leaves it out.
        if (!fullList && moreCount > 0) {
            result.add(new SearchMoreItem(moreListener, R.string.search_more_tags1, R.string.search_more_tags2, R.string.search_more_tags3, moreCount));
        }
        return result;
    }
}

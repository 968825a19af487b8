/*
 * Builds a search-result section of creators. It holds a header when at least one creator is
 * present, then one SearchCreatorItem each. A SearchMoreItem with three string resources and the
 * remaining count is added when the list is partial.
 */
package ru.calrerel.audiolitera.list.mappers;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.SearchCreatorItem;
import ru.calrerel.audiolitera.items.SearchMoreItem;
import ru.calrerel.audiolitera.database.entities.Creator;

public class CreatorListMapper implements AudioListAdapter.DataMapper<List<Creator>> {
    private View.OnClickListener moreListener;
    private boolean fullList;
    private int moreCount;


    public CreatorListMapper(boolean fullList, int moreCount, View.OnClickListener moreListener) {
        this.fullList = fullList;
        this.moreCount = moreCount;
        this.moreListener = moreListener;
    }

    @Override
    public List map(List<Creator> data) {
        List result = new ArrayList<>();
        if (data.size() > 0) {
            result.add(new CollectionHeaderItem("Авторы, чтецы"));
        }
        for (int i = 0; i < data.size(); i++) {
            Creator creator = data.get(i);
            result.add(new SearchCreatorItem(creator));
        }
        // With fullList false and moreCount 3 the row is added even if no creators were given;
        // moreCount 0 or fullList true leaves it out.
        if (!fullList && moreCount > 0) {
            result.add(new SearchMoreItem(moreListener, R.string.search_more_creators1, R.string.search_more_creators2, R.string.search_more_creators3, moreCount));
        }
        return result;
    }
}

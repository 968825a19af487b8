/*
 * Builds a list from five parts: banners of banner genres, banners of new collections, a
 * popularity sort chooser, the sorted books and expanded collection tags. reloadBooks puts the
 * four queries in one batch, and the loader adds their results in that same order, with the
 * chooser after the two banner sets. The sort type lives in AppPreferences rather than in the
 * fragment, so it outlives the fragment and is read again on every reload. registerAudioListener
 * and the chooser start animated full refreshes. After an update, once the fragment is ready, the
 * reload is quiet and partial.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.collections.CollectionsViewHolder;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.items.ChoiceItem;
import ru.calrerel.audiolitera.list.mappers.BannerListMapper;
import ru.calrerel.audiolitera.list.mappers.BannerMapper;
import ru.calrerel.audiolitera.list.mappers.BookRowMapper;
import ru.calrerel.audiolitera.list.mappers.TagNamesMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class InterestingFragment extends BookListFragment {
    private ItemListLoader loader = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new BannerMapper(), true);
            addItemsFrom(result[1], new BannerListMapper(), true);
            // The chooser title is a fixed literal rather than a string resource.
            addItem(new ChoiceItem("Популярное", R.array.sort_popular, new ChoiceItem.ChoiceSource() {
                // sort types 1 and 2 are positions 0 and 1 of R.array.sort_popular
                @Override
                public int getSelection() {
                    switch (AppPreferences.getPopularSortType()) {
                        case 1:
                            return 0;
                        case 2:
                            return 1;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setSelection(int index) {
                    switch (index) {
                        case 0:
                            AppPreferences.setPopularSortType(1);
                            break;
                        case 1:
                            AppPreferences.setPopularSortType(2);
                            break;
                    }
                    reloadBooks(true);
                }
            }));
            addItemsFrom(result[2], new BookRowMapper(), false);
            addItemsFrom(result[3], new TagNamesMapper(), true);
        }
    };

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        setPaddingEnabled(false);
        // On tablets, book_item rows take half the width, two to a line.
        if (isTablet()) {
            addHalfWidthViewType(R.layout.book_item);
        }
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, CollectionsViewHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
    }

    public void reloadBooks(boolean animated) {
        // One flag drives both settings, so a reload is either animated and full, or quiet and
        // partial.
        loader.setFullRefresh(animated);
        loader.setAnimated(animated);
        // The four queries become result[0] through result[3] in this order: genre banners,
        // new-collection banners, sorted books, collection tags.
        addPausable(DatabaseManager.getInstance().createLoadBatch().createBannerQuery().queryBannersOfBannerGenres().createBannerQuery().queryBannersOfNewCollections().createBookQuery()
                .querySortedBooks(AppPreferences.getPopularSortType()).createTagQuery().loadExpandedCollectionTags().load(loader));
    }

    @Override
    public void onUpdateFinished(boolean fromCache, List<Book> books) {
        if (isReady()) {
            // The reload is quiet and partial, so an update does not animate the whole list again.
            reloadBooks(false);
        }
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        reloadBooks(true);
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_interesting);
    }
}

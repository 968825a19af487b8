/*
 * Shows the watch history as a book list. A database query for the history is subscribed whenever
 * audio listeners are registered, and the loader maps the first result it receives through
 * HistoryMapper into the list. The list gets a divider decoration, and the fragment supplies its
 * own title, text size and empty-list message.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.list.mappers.HistoryMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class WatchedBooksFragment extends BookListFragment {
    /**
     * Receives the history query's results; prepareItems treats only the first argument as the
     * book source and ignores any further ones.
     */
    private DatabaseCallback bookSubscriber = new ItemListLoader(this, false, true) {
        @Override
        public void prepareItems(Object... books) {
            addItemsFrom(books[0], new HistoryMapper(), false);
        }
    };
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(),
                R.color.divider,
                R.dimen.activity_horizontal_margin,
                BaseBookHolder.class));
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        // The history query is subscribed each time audio listeners are registered. Its
        // subscription goes through addPausable, which ties it to the fragment's own
        // subscriptions.
        addPausable(DatabaseManager.getInstance().createLoadBatch()
               .createWatchHistoryQuery()
               .loadWatchHistory()
               .load(bookSubscriber));
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_my_books);
    }

    @Override
    public float getDefaultTextSize() {
        // getDimensionPixelSize rounds the dimension to whole pixels, so the float returned never
        // has a fraction.
        return getResources().getDimensionPixelSize(R.dimen.small_text_size);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_text_for_watched_books);
    }
}

/*
 * Lists downloaded books. Each time the audio service listener is registered, the downloaded books
 * are queried and itemLoader turns the first result into rows through AudioExtraMapper. Book rows
 * get a divider, and the default text size is the small text dimension.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.list.mappers.AudioExtraMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class SavedBooksFragment extends BookListFragment {

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider,
                R.dimen.activity_horizontal_margin, BaseBookHolder.class));
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        // This is the only load in this list, repeated on each registration rather than on book
        // changes.
        addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryDownloadedBooks().load(itemLoader));
    }

    @Override
    public float getDefaultTextSize() {
        // The dimension is read in pixels and returned as a float.
        return getResources().getDimensionPixelSize(R.dimen.small_text_size);
    }

    private DatabaseCallback itemLoader = new ItemListLoader(this, false, true) {
        @Override
        public void prepareItems(Object... params) {
            // params[0] holds the downloaded books result.
            addItemsFrom(params[0], new AudioExtraMapper(), false);
        }
    };

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_text_for_saved_books);
    }
}

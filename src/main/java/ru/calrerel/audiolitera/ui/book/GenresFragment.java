/*
 * Lists all genres in one adapter section. registerAudioListener loads them in a single query, and
 * the loader maps the first result with a GenreMapper, the same mapper type the section was
 * registered with in initViews.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.list.mappers.GenreMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class GenresFragment extends BookListFragment {
    private DatabaseCallback loader = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new GenreMapper(), false);
        }
    };

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        setPaddingEnabled(false);
        // Registers a section for Genre objects at index 0, using the same mapper type as
        // prepareItems.
        getAdapter().addSection(new GenreMapper(), 0, Genre.class);
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        addPausable(DatabaseManager.getInstance().createLoadBatch().createGenreQuery().loadGenres().load(loader));
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_genres);
    }
}

/*
 * Shows one genre: its banners, a limited number of related tag names, a sort chooser and the
 * genre's books in the chosen order. reloadBooks issues the three queries in one batch, and the
 * loader places the results in that order, with the chooser between the tags and the books.
 * Choosing a sort updates sortMode and reloads. A finished non-cache update reloads with a partial
 * refresh, and showItems restores full refresh after each display, so only that one reload is
 * partial. registerAudioListener also starts the rubric updater for the genre, and onDestroyView
 * cancels it.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.TagListHolder;
import ru.calrerel.audiolitera.items.ChoiceItem;
import ru.calrerel.audiolitera.list.mappers.BannerMapper;
import ru.calrerel.audiolitera.list.mappers.BookRowMapper;
import ru.calrerel.audiolitera.list.mappers.StringListMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class GenreFragment extends BookListFragment {
    private final static String ARG_GENRE_ID = "arg_genre_id";
    private Genre genre;
    /**
     * This sort mode is passed to the book query. It is not saved in instance state, so a
     * recreated fragment starts at 0.
     */
    private int sortMode;
    private ItemListLoader loader = new ItemListLoader(this) {
        @Override
        public void showItems(Object... result) {
            // Resetting after the display means a partial refresh set by onUpdateFinished applies
            // to exactly one load.
            super.showItems(result);
            loader.setFullRefresh(true);
        }

        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new BannerMapper(), true);
            addItemsFrom(result[1], new StringListMapper(false), true);
            // genre is non-null here because reloadBooks only issues the batch when it is.
            addItem(new ChoiceItem(genre.getTitle(), R.array.sort_rubric, new ChoiceItem.ChoiceSource() {
                // position in R.array.sort_rubric for the current sort mode
                @Override
                public int getSelection() {
                    // Chooser positions and sort modes are in different orders: sortMode 3 selects
                    // position 1, and sortMode 1 selects position 2. Any unknown mode shows
                    // position 0.
                    switch (sortMode) {
                        case 0:
                            return 0;
                        case 1:
                            return 2;
                        case 2:
                            return 3;
                        case 3:
                            return 1;
                        default:
                            return 0;
                    }
                }

                // sort mode for the chosen position in R.array.sort_rubric
                @Override
                public void setSelection(int index) {
                    // This is the inverse of getSelection: picking position 1 sets sortMode 3,
                    // which getSelection maps back to 1. An index outside 0 to 3 keeps the current
                    // mode but still reloads.
                    switch (index) {
                        case 0:
                            sortMode = 0;
                            break;
                        case 1:
                            sortMode = 3;
                            break;
                        case 2:
                            sortMode = 1;
                            break;
                        case 3:
                            sortMode = 2;
                            break;
                    }
                    reloadBooks();
                }
            }));
            // result[2] is the third query of the batch, the sorted books.
            addItemsFrom(result[2], new BookRowMapper(), false);
        }
    };

    public static GenreFragment newInstance(Long sectionId) {
        GenreFragment fragment = new GenreFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GENRE_ID, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, TagListHolder.class));
    }

    @Override
    public void onUpdateFinished(boolean fromCache, List<Book> books) {
        // Updates served from cache are ignored. The reload keeps its animation setting, and only
        // the refresh becomes partial.
        if (!fromCache) {
            loader.setFullRefresh(false);
            reloadBooks();
        }
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();

        // This runs before the genre check below, so a missing genre is logged from reloadBooks.
        reloadBooks();

        // Refreshes the genre's sort lists; a missing genre is skipped, as in reloadBooks.
        if (genre != null) {
            DatabaseManager.getInstance().getHelper().getRubricUpdater().startRubricUpdate(genre.getId());
        }
    }

    @Override
    public String getFragmentTitle() {
        return genre == null ? "" : genre.getTitle();
    }

    public void reloadBooks() {
        if (genre != null) {
            // Banners, tag names and books arrive as result[0], result[1] and result[2] of one
            // prepareItems call.
            addPausable(DatabaseManager.getInstance().createLoadBatch()
                    .createBannerQuery().queryBannersByGenre(genre)
                    .createTagQuery().loadRelatedTagNames(genre, 6)
                    .createBookQuery().queryBooksByGenreSort(genre, sortMode)
                    .load(loader));
        } else {
            Log.e("BooksFragment", "Error genre link equal null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state, when present, replaces the arguments, so the genre id comes from
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        long genreId = args.getLong(ARG_GENRE_ID);
        genre = DaoFacade.loadById(Genre.class, genreId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the update started in registerAudioListener once the view goes away.
        DatabaseManager.getInstance().getHelper().getRubricUpdater().cancelUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (genre != null) {
            outState.putLong(ARG_GENRE_ID, genre.getId());
        }
    }
}

/*
 * Shows the books of one creator, found by the id given to newInstance. onCreate resolves the
 * Creator entity from the arguments, or from the saved state when one exists, and
 * onSaveInstanceState writes its id back. registerAudioListener runs the only load, a book query
 * by creator whose first result the loader maps to book rows. A missing creator skips the load.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.list.mappers.BookRowMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class CreatorFragment extends BookListFragment {
    private final static String ARG_CREATOR_ID = "arg_creator_id";
    private Creator creator;
    /**
     * prepareItems reads only result[0] because the batch holds a single book query.
     */
    private DatabaseCallback loader = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new BookRowMapper(), false);
        }
    };

    /**
     * A null id throws when it is unboxed into the Bundle.
     */
    public static CreatorFragment newInstance(Long creatorId) {
        CreatorFragment fragment = new CreatorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CREATOR_ID, creatorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        if (creator != null) {
            addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryBooksByCreator(creator).load(loader));
        }
    }

    @Override
    public String getFragmentTitle() {
        // Empty when the creator failed to load, as the list is then not loaded either.
        return creator == null ? "" : creator.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state replaces the arguments entirely, so the id must have been put there by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        long creatorId = args.getLong(ARG_CREATOR_ID);
        // This is null when no row matches; registerAudioListener, getFragmentTitle and
        // onSaveInstanceState all check for that.
        creator = DaoFacade.loadById(Creator.class, creatorId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no creator nothing is saved, so a restore reads Bundle.getLong's default of 0.
        if (creator != null) {
            outState.putLong(ARG_CREATOR_ID, creator.getId());
        }
    }
}

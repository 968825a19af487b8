/*
 * Shows the books that carry one tag string given to newInstance. onCreate reads the tag from the
 * arguments or the saved state, and onSaveInstanceState writes it back. registerAudioListener runs
 * a single book query by tag, and its first result becomes book rows. The tag is used directly as
 * the title, with no database lookup.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.list.mappers.BookRowMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class TagFragment extends BookListFragment {
    private final static String ARG_TAG = "arg_tag";
    private String tag;
    private DatabaseCallback loader = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new BookRowMapper(), false);
        }
    };

    /**
     * Bundle accepts a null string, which leaves tag null and skips the load.
     */
    public static TagFragment newInstance(String tag) {
        TagFragment fragment = new TagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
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
        if (tag != null) {
            addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryBooksByTag(tag).load(loader));
        }
    }

    @Override
    public String getFragmentTitle() {
        // This is null when no tag was given, unlike the other list fragments here, which fall
        // back to an empty string.
        return tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state replaces the arguments entirely, so the tag must have been written there by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        tag = args.getString(ARG_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null tag is not saved, so a restore reads null again.
        if (tag != null) {
            outState.putString(ARG_TAG, tag);
        }
    }
}

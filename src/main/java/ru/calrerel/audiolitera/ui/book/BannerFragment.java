/*
 * Shows the books of one banner, found by the id passed to newInstance. onCreate resolves the
 * Banner entity from the arguments or from the saved state, and onSaveInstanceState writes its id
 * back. Every load goes through the single loader field, whose prepareItems maps the first batch
 * result to book rows. registerAudioListener runs the animated full load, and onUpdateFinished
 * repeats the same query quietly after an update. When no banner row matches, both loads are
 * skipped and the title is empty.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.list.mappers.BookRowMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class BannerFragment extends BookListFragment {
    private final static String ARG_BANNER_ID = "arg_banner_id";
    private Banner banner;
    /**
     * Both load paths share this loader and set its animation and refresh flags just before each
     * query, so each query uses the flags its own caller set.
     */
    private ItemListLoader loader = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... result) {
            addItemsFrom(result[0], new BookRowMapper(), false);
        }
    };

    /**
     * The id is unboxed into the Bundle, so a null id throws here rather than later.
     */
    public static BannerFragment newInstance(Long bannerId) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BANNER_ID, bannerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
    }

    @Override
    public void onUpdateFinished(boolean fromCache, List<Book> books) {
        // Cache updates are ignored until the fragment is ready, and without a banner; the reload
        // runs without animation and as a partial refresh.
        if (isReady() && banner != null) {
            loader.setAnimated(false);
            loader.setFullRefresh(false);
            addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryBooksByBanner(banner, null).load(loader));
        }
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        if (banner != null) {
            // This is an animated full refresh, unlike the quiet partial reload in
            // onUpdateFinished.
            loader.setAnimated(true);
            loader.setFullRefresh(true);
            addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryBooksByBanner(banner, null).load(loader));
        }
    }

    @Override
    public String getFragmentTitle() {
        // Empty when the banner id matched no row, as the list is then not loaded either.
        return banner == null ? "" : banner.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A restored state replaces the arguments entirely, so the id read below comes from
        // whatever onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        long bannerId = args.getLong(ARG_BANNER_ID);
        // This may leave banner null, and every later method checks for that before using it.
        banner = DaoFacade.loadById(Banner.class, bannerId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for a missing banner, so a restore then finds no id and
        // Bundle.getLong yields its default of 0.
        if (banner != null) {
            outState.putLong(ARG_BANNER_ID, banner.getId());
        }
    }
}

/*
 * Lists bookmarks. One batch loads tracks and bookmarked books, and prepareItems lays out a title
 * row, then the book extras, then the tracks, under sticky headers. Loading starts in
 * registerAudioListener and repeats on one event code from the event bus. The bus is subscribed
 * only between onStart and onStop, so events reach the fragment only while it is started. Two
 * other event codes only test the adapter's item count and switch to the empty message when it
 * matches.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.EmptyHolder;
import ru.calrerel.audiolitera.holders.TrackHolder;
import ru.calrerel.audiolitera.items.BookmarkTitleItem;
import ru.calrerel.audiolitera.list.mappers.BookExtraMapper;
import ru.calrerel.audiolitera.list.mappers.PassthroughMapper;
import ru.calrerel.audiolitera.list.mappers.TrackMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class BookmarksFragment extends BookListFragment {
    private DatabaseCallback loader = new ItemListLoader(this, true, true, 1) {
        @Override
        public void prepareItems(Object... result) {
            // The title row is wrapped in a one-element list so it goes through the same
            // addItemsFrom path as the query results.
            addItemsFrom(Arrays.asList(new BookmarkTitleItem()), new PassthroughMapper(), false);
            // result[1] holds the second query of the batch, the bookmarked books, and result[0]
            // holds the tracks. The screen therefore shows books before tracks, although tracks
            // are queried first.
            addItemsFrom(result[1], new BookExtraMapper(), true);
            addItemsFrom(result[0], new TrackMapper(), true);
        }
    };

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Book and track rows get dividers inset by the horizontal margin, while the empty-state
        // row gets a divider with no inset.
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, TrackHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, EmptyHolder.class));
        getAdapter().showAllHeaders();
        getAdapter().setStickyHeaders(true);
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        reloadBookmarks();
    }

    private void reloadBookmarks() {
        // Both queries share one batch, so the loader receives tracks and books together in one
        // prepareItems call.
        addPausable(DatabaseManager.getInstance().createLoadBatch()
                .createTrackQuery().loadTracks().createBookQuery().queryBookmarks()
                .load(loader));
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_bookmarks);
    }

    @Override
    public float getDefaultTextSize() {
        // The pixel size comes back as an int and is widened to float, so the value is always a
        // whole number of pixels.
        return getResources().getDimensionPixelSize(R.dimen.small_text_size);
    }

    /**
     * Events arrive on the main thread, so the adapter can be read and reloads started directly
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage eventMessage) {
        switch (eventMessage.code) {
            case 19:
                reloadBookmarks();
                break;
            case 12:
            case 20:
                // show the empty text once the list is down to three items
                if (getAdapter().getItemCount() == 3) {
                    showEmpty();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This must pair with the unregister in onStop, because registering the same subscriber
        // twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_text_for_bookmarks);
    }
}

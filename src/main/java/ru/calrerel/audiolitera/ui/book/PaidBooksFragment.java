/*
 * Lists the books the user has paid for. Each load queries the pay history and hands it to
 * itemLoader, which builds the rows with PayMapper. The load runs when the audio service listener
 * is registered and again after every onBookChanged call. While the service is bound, the adapter
 * also listens to the download manager for book and audio events, and onStop removes both
 * listeners. Retrying restores purchases through PayManager rather than reloading the list.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.items.MyBooksAuthInfoItem;
import ru.calrerel.audiolitera.items.PromoItem;
import ru.calrerel.audiolitera.list.mappers.PayMapper;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class PaidBooksFragment extends BookListFragment {

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        // Dividers use the divider colour and the horizontal margin and are tied to BaseBookHolder
        // rows, the same setup the other book lists here use.
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider,
                R.dimen.activity_horizontal_margin, BaseBookHolder.class));
    }

    @Override
    public void onBookChanged(Object payload) {
        super.onBookChanged(payload);
        // After the base class handles the change, the whole pay history is queried again so the
        // list reflects it; the handle goes through addPausable like the other loads.
        addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryPayHistory().load(itemLoader));
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        // Both registrations are undone in onStop, which removes them only while the service is
        // still bound.
        getAudioService().getDownloadManager().addBookListener(getAdapter());
        getAudioService().getDownloadManager().addAudioListener(getAdapter());
        addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryPayHistory().load(itemLoader));
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_my_books);
    }

    @Override
    public int getLayoutId() {
        return R.layout.owner;
    }

    @Override
    public float getDefaultTextSize() {
        return getResources().getDimensionPixelSize(R.dimen.small_text_size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        if (isServiceBound()) {
            getAudioService().getDownloadManager().removeBookListener(getAdapter());
            getAudioService().getDownloadManager().removeAudioListener(getAdapter());
        }
        super.onStop();
    }

    /**
     * Created together with the fragment, so it exists before registerAudioListener or
     * onBookChanged first passes it to load.
     */
    private DatabaseCallback itemLoader = new ItemListLoader(this, false, true) {
        @Override
        public void showItems(Object... params) {
            super.showItems(params);
        }

        // Order of rows: the promo row first, then owned books, then an info row when no one is
        // logged in.
        @Override
        public void prepareItems(Object... params) {
            addItem(new PromoItem());
            // params[0] is the pay history result; each record becomes a row through PayMapper,
            // placed between the promo row and the optional info row.
            addItemsFrom(params[0], new PayMapper(), false);
            if (!OrderManager.isLoggedIn()) {
                addItem(new MyBooksAuthInfoItem());
            }
        }
    };

    @Override
    public void onRetryClick() {
        // Retry asks PayManager to restore purchases and starts no database query here.
        PayManager.getInstance().restorePurchases();
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_text_for_owner_books);
    }
}

/*
 * Collects list items for a BookListFragment during a database load and hands them to the fragment
 * in one batch. prepare starts a new item list, puts the fragment into its loading state on a full
 * refresh and releases the price loader. addItemsFrom and addItem then fill the list, and every
 * mapped item that is a PriceLoader.PriceListener is registered with the shared PriceLoader.
 * showItems adds spacer layouts and shows the list, or the empty state, and then starts price
 * loading, while hideItems ends the loading state. prepare must run before any item is added,
 * because the list is only created there.
 */
package ru.calrerel.audiolitera.ui;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BaseAudioItem;
import ru.calrerel.audiolitera.items.LayoutItem;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.pay.PriceLoader;
import ru.calrerel.audiolitera.ui.book.BookListFragment;

public class ItemListLoader extends DatabaseCallback {

    /**
     * When true, prepare calls beginLoad and showItems uses showBooksAnimated; when false,
     * showItems uses showBooks with the animated flag.
     */
    private boolean fullRefresh = true;

    private boolean animated = true;

    private BookListFragment view;

    private List<AbstractFlexibleItem> items;
    private boolean showTopEmpty;
    private boolean showBottomEmpty;
    private PriceLoader priceLoader;
    /**
     * The list must hold more than this many items to be shown, so with the default 0 one item is
     * enough, and with 3 it takes four items or else showEmpty is called.
     */
    private int minItemCount;

    public ItemListLoader(BookListFragment view) {
        this(view, true, true);
    }

    public ItemListLoader(BookListFragment view, boolean showTopEmpty, boolean showBottomEmpty) {
        this(view, showTopEmpty, showBottomEmpty, 0);
    }

    public ItemListLoader(BookListFragment view, boolean showTopEmpty, boolean showBottomEmpty, int minItemCount) {
        this.view = view;
        this.showTopEmpty = showTopEmpty;
        this.showBottomEmpty = showBottomEmpty;
        this.minItemCount = minItemCount;
        this.priceLoader = new PriceLoader();
    }

    public ItemListLoader setFullRefresh(boolean fullRefresh) {
        this.fullRefresh = fullRefresh;
        return this;
    }

    @Override
    public final void prepare() {
        items = new ArrayList<>();
        if (fullRefresh) {
            view.beginLoad();
        }
        // Runs on each prepare, before the new batch of items registers its listeners.
        getPriceLoader().release();
    }

    /**
     * With single true the whole data object goes through the mapper once; otherwise data must be
     * a List whose elements are mapped one by one and appended in order. A null mapper result adds
     * nothing.
     */
    public void addItemsFrom(Object data, AudioListAdapter.DataMapper mapper, boolean single) {
        if (single) {
            List list = mapper.map(data);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof PriceLoader.PriceListener) {
                        priceLoader.addPriceListener((PriceLoader.PriceListener) list.get(i));
                    }
                }
                items.addAll(list);
            }
        } else {
            List list = (List) data;
            for (int j = 0; j < list.size(); j++) {
                List subList = mapper.map(list.get(j));
                if (subList != null) {
                    for (int i = 0; i < subList.size(); i++) {
                        if (subList.get(i) instanceof PriceLoader.PriceListener) {
                            priceLoader.addPriceListener((PriceLoader.PriceListener) subList.get(i));
                        }
                    }
                    items.addAll(subList);
                }
            }
        }

    }

    public void addItem(BaseAudioItem item) {
        items.add(item);
    }

    @Override
    public void showItems(Object... obj) {
        long start = System.currentTimeMillis();
        // The count is taken before the spacers are added, so spacers never count toward
        // minItemCount.
        if (items.size() > minItemCount) {
            if (showTopEmpty) {
                // Inserting at index 0 puts the top spacer before the data, so [a, b] becomes [top
                // spacer, a, b, bottom spacer] with both flags on.
                items.add(0, new LayoutItem(R.layout.empty_item));
            }
            if (showBottomEmpty) {
                items.add(new LayoutItem(R.layout.bottom_empty_item));
            }
            if (fullRefresh) {
                view.showBooksAnimated(items);
            } else {
                view.showBooks(animated, items);
            }
            long time = System.currentTimeMillis() - start;
            Log.d(getClass().getName(), "End time: " + time);
        } else {
            view.showEmpty();
        }
        // Runs in both branches, so prices are requested even when the empty state is shown.
        getPriceLoader().loadPrices();
    }

    public ItemListLoader setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    @Override
    public void hideItems() {
        view.endLoad();
    }

    public PriceLoader getPriceLoader() {
        return this.priceLoader;
    }

}

/*
 * Shows a list of books in a two-column grid in which chosen view types take one column and all
 * others span the full row, and shows a loader overlay while any load is counted as running.
 * onStart counts one load and registers for payment and database updates. registerAudioListener
 * ends that load and attaches the adapter to the player, and onStop undoes all of this. A LoadTask
 * on a one-thread executor polls until the load count is back to zero and at least 300 ms have
 * passed since the first load began, then refreshes the loader. The scroll position is captured on
 * pause and before each data swap, saved to the instance bundle, and reapplied by showBooks;
 * scrolling to the end notifies load-more listeners once until allowLoadMore reopens the gate.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.DatabaseUpdater;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.widgets.CustomLayoutManager;

public class BookListFragment extends AudioBaseFragment implements DatabaseUpdater.UpdateListener, PayManager.BookListener
{

    /**
     * Callers registered through addLoadMoreListener receive onLoadMore from the scroll listener
     * when a downward scroll reaches the end of the list.
     */
    public interface LoadMoreListener
    {
        void onLoadMore();
    }

    private GridLayoutManager layoutManager;
    private AudioListAdapter adapter;
    private boolean dataShown = false;
    private boolean hintShown = false;
    /**
     * Gate for load-more requests: set when the end is reached or by blockLoadMore and cleared
     * only by allowLoadMore, so one end-of-list scroll fires the listeners at most once.
     */
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    /**
     * True from registerAudioListener until the next onStart or onStop; onStop relies on it to
     * know whether the adapter was added to the player as a listener.
     */
    private boolean ready;
    private ArrayList<LoadMoreListener> loadMoreListeners = new ArrayList<>();
    private LoadTask loadTask;
    private TextView emptyText;
    /**
     * Time of the beginLoad call that raised loadCount from 0 to 1; LoadTask keeps waiting until
     * at least 300 ms past this moment.
     */
    private Long lastChangeTime;
    private View rootView;
    private RelativeLayout loaderContainer;
    /**
     * Load handles that are cancelled in onPause; the list is emptied in onResume.
     */
    private ArrayList<LoadBatch.LoadHandle> pausables = new ArrayList<>();
    /**
     * Number of loads begun but not yet ended; the loader is visible while this is non-zero, and
     * endLoad never lets it go below zero.
     */
    private Integer loadCount = 0;
    /**
     * Holds a resource id rather than a color value, because it goes to setBackgroundResource;
     * onCreate sets the default.
     */
    private int backgroundColor;
    private int loaderBackground;
    private ScrollState scrollState = new ScrollState();
    private boolean isTablet;
    /**
     * Created in onCreate, so addHalfWidthViewType only works from onCreate onward.
     */
    private ArrayList<Integer> halfWidthViewTypes;
    private boolean paddingEnabled;
    /**
     * A single thread, so a newly started LoadTask waits until any earlier one has left its loop.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Can be called before the view exists; the stored id is applied in onViewCreated.
     */
    public void setLoaderBackground(int color)
    {
        loaderBackground = color;
        if (loaderContainer != null)
            loaderContainer.setBackgroundResource(loaderBackground);
    }

    @Override
    public void onRetry(View v)
    {
        updateLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);

        recyclerView = (RecyclerView) view.findViewById(R.id.data_list);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setNestedScrollingEnabled(false);

        // Two spans per row; the span lookup below returns 1 for half-width items and 2 for
        // full-width ones.
        layoutManager = new CustomLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose view type is in halfWidthViewTypes take one of the two spans. All
                // other items take both spans.
                for (int i = 0; i < halfWidthViewTypes.size(); i++) {
                    if (adapter.getItemViewType(position) == halfWidthViewTypes.get(i)) {
                        return 1;
                    }
                }

                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        adapter = new AudioListAdapter(this, layoutManager, null);
        recyclerView.setAdapter(adapter);
        adapter.clear();
        // Swiped-open rows come back as they were saved in onSaveInstanceState.
        adapter.restoreState(savedInstanceState);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger load-more.
                if (dy > 0)
                {
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.getChildCount();
                    // The end counts as reached when the first visible position plus the number of
                    // children covers the item count, e.g. first visible 10 with 6 children and 16
                    // items gives 16 >= 16.
                    if (!loadingMore && firstVisiblePosition + visibleItemCount >= itemCount)
                    {
                        loadingMore = true;
                        for (int i = 0; i < loadMoreListeners.size(); i++)
                        {
                            loadMoreListeners.get(i).onLoadMore();
                        }
                    }
                }
            }
        });

        emptyText = (TextView) view.findViewById(R.id.empty_text);
        loaderContainer = (RelativeLayout) view.findViewById(R.id.loader_container);

        // Applies background ids that may have been set through the setters before the view
        // existed.
        loaderContainer.setBackgroundResource(loaderBackground);

        view.setBackgroundResource(backgroundColor);

        // Stored so getView returns it; getView returns null until this point.
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onBookChanged(Object book)
    {
        // Any book change makes the adapter release all of its items.
        getAdapter().releaseAllItems();
    }

    public void showBooksAnimated(List books)
    {
        showBooks(true, books);
    }

    @Override
    public void onUpdateFinished(boolean fromCache, List<Book> books)
    {

    }

    public void setRootBackground(int color)
    {
        backgroundColor = color;
        if (getView() != null)
            getView().setBackgroundResource(color);
    }

    /**
     * Hides the empty text, records the current scroll position, makes the list visible (faded in
     * over 500 ms when animated), replaces the data, then scrolls back to the recorded position.
     */
    public void showBooks(boolean withAnimation, List books)
    {
        emptyText.setVisibility(View.GONE);

        saveScrollState();

        if (withAnimation)
        {
            getRecyclerView().setVisibility(View.INVISIBLE);
            PriceFormatter.fadeIn(getRecyclerView(), 500);
        } else
            getRecyclerView().setVisibility(View.VISIBLE);

        adapter.clear();
        // The adapter is told the list is empty before the new rows are set, so old rows are not
        // reused with stale positions.
        adapter.notifyDataSetChanged();
        adapter.updateDataSet(books);

        // After a recreation, the first call lands on the index and offset read from the saved
        // bundle in onCreate, unless a capture has replaced them since.
        layoutManager.scrollToPositionWithOffset(scrollState.index, scrollState.offset);
    }

    /**
     * Ends the load begun in onStart and attaches the adapter to the player, which also makes
     * onStop detach it later.
     */
    public void registerAudioListener()
    {
        endLoad();
        getAudioService().getPlayer().addListener(getAdapter());
        ready = true;
        Log.d(getClass().getName(), "READY");
    }

    public void addHalfWidthViewType(int viewType) {
        halfWidthViewTypes.add(viewType);
    }

    public void setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.frame;
    }

    public float getDefaultTextSize()
    {
        // The pixel size is returned as a float so showEmpty can pass it with COMPLEX_UNIT_PX.
        return getResources().getDimensionPixelSize(R.dimen.default_text_size);
    }

    public void blockLoadMore()
    {
        loadingMore = true;
    }

    /**
     * Shows the loader and hides the empty text while any load is counted, and hides the loader
     * once the count is zero; does nothing before the view exists.
     */
    public void updateLoader()
    {
        if (loaderContainer != null)
        {
            if (loadCount != 0)
            {
                loaderContainer.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else
            {
                loaderContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the load that raises the count from 0 to 1 records the start time and starts a fresh
     * LoadTask. The earlier task is cancelled without interruption, so its onPostExecute does not
     * run. Nested loads only add to the count.
     */
    public void beginLoad()
    {
        loadCount++;
        if (loadCount == 1)
        {
            lastChangeTime = System.currentTimeMillis();
            if (loadTask != null)
            {
                loadTask.cancel(false);
                loadTask = null;
            }
            loadTask = new LoadTask();
            loadTask.executeOnExecutor(executor);
        }
        updateLoader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isTablet && paddingEnabled) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Integer arithmetic with the multiplication first, e.g. 10 percent of a 1200 px wide
            // screen gives 120 px of padding on each side.
            int padding = getContext().getResources().getInteger(R.integer.frame_tablet_horizontal_padding_percent_of_screen) * outMetrics.widthPixels / 100;
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        halfWidthViewTypes = new ArrayList<Integer>();
        // A null bundle leaves the index and offset at 0.
        scrollState.restoreFrom(savedInstanceState);
        backgroundColor = R.color.background;
        loaderBackground = R.color.background;
        paddingEnabled = true;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The loader thread ends with the fragment; a running LoadTask still finishes.
        executor.shutdown();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels pending load handles before the scroll position is captured.
        for (int i = 0; i < pausables.size(); i++)
        {
            pausables.get(i).cancel();
        }
        scrollState.capture();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Drops the handles cancelled in onPause so they are not cancelled again.
        pausables.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        scrollState.saveTo(outState);
        if (adapter != null)
            adapter.getSwipeHelper().saveStates(outState);
    }

    @Override
    public void onStart()
    {
        ready = false;
        // Counts the load that registerAudioListener later ends, which keeps the loader up until
        // then.
        beginLoad();
        PayManager.getInstance().addListener(this);
        DatabaseManager.getInstance().getHelper().addListener(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // The adapter is removed only if registerAudioListener added it and the service is still
        // bound.
        if (isServiceBound() && isReady())
            getAudioService().getPlayer().removeListener(getAdapter());
        ready = false;
        DatabaseManager.getInstance().getHelper().removeListener(this);
        PayManager.getInstance().removeListener(this);
        // Resetting the count means the next onStart's beginLoad starts a new LoadTask.
        loadCount = 0;
        dataShown = false;
        hintShown = false;
        super.onStop();
    }

    public void endLoad()
    {
        loadCount--;
        if (loadCount <= 0)
            loadCount = 0;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Called when the empty text is tapped; it does nothing here.
     */
    public void onRetryClick()
    {
    }

    public void showEmpty()
    {
        recyclerView.setVisibility(View.GONE);
        // The empty message is parsed as HTML, so getEmptyMessage may return markup.
        emptyText.setText(Html.fromHtml(getEmptyMessage()));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultTextSize());
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRetryClick();
            }
        });
    }

    public void hideEmpty()
    {
        emptyText.setVisibility(View.GONE);
    }

    public void allowLoadMore()
    {
        loadingMore = false;
    }


    public String getEmptyMessage()
    {
        return "Список пуст";
    }

    public boolean isTablet()
    {
        return isTablet;
    }


    // Waits until no load has been running for at least 300 ms, then refreshes the loader
    private class LoadTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... objects)
        {
            // Polls every 30 ms while within 300 ms of lastChangeTime or while loads remain, e.g.
            // a load that starts at t and ends at t+100 ms ends the wait at about t+300 ms, while
            // one that ends at t+1000 ms ends it about 30 ms later.
            while (System.currentTimeMillis() - lastChangeTime <= 300 || loadCount != 0)
            {
                try
                {
                    Thread.sleep(30);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object ob)
        {
            // Runs on the main thread and hides the loader, unless a new load has raised the count
            // again since.
            updateLoader();
        }
    }

    public void addLoadMoreListener(LoadMoreListener listener)
    {
        loadMoreListeners.add(listener);
    }

    public void addPausable(LoadBatch.LoadHandle handle)
    {
        pausables.add(handle);
    }

    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }


    public AudioListAdapter getAdapter()
    {
        return adapter;
    }

    public void saveScrollState()
    {
        // Captures only when there is a visible item, so an empty list cannot overwrite the stored
        // position with -1.
        if (layoutManager.findFirstVisibleItemPosition() != -1)
            scrollState.capture();
    }

    private class ScrollState
    {
        int index;
        int offset;

        public void capture()
        {
            if (layoutManager != null)
            {
                index = layoutManager.findFirstVisibleItemPosition();
                View v = layoutManager.getChildAt(0);
                // Offset of the first child's top from the top padding, negative when it is partly
                // scrolled off, e.g. top -40 with padding 0 gives -40, which
                // scrollToPositionWithOffset reapplies.
                offset = (v == null ? 0 : v.getTop() - layoutManager.getPaddingTop());
            }
        }

        public void saveTo(Bundle bundle)
        {
            if (layoutManager != null)
            {
                bundle.putInt("list_scrollbar_index", index);
                bundle.putInt("list_scrollbar_offset", offset);
            }
        }

        /**
         * Missing keys read as 0, which restores the top of the list.
         */
        public void restoreFrom(Bundle bundle)
        {
            if (bundle != null)
            {
                index = bundle.getInt("list_scrollbar_index");
                offset = bundle.getInt("list_scrollbar_offset");
            }
        }

        @Override
        public String toString()
        {
            return String.format("%1$d %2$d", index, offset);
        }
    }
}

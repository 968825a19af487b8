/*
 * Builds a book page as one list: a book header, its audio tracks (the first 3, or all once
 * expanded), a book card, the tag names and pages of randomly ordered other books. reloadPlaylist
 * sends one load batch with four queries, and playlistCallback turns the four results into rows in
 * that order. Load-more adds 15 related books at a time through moreRowsCallback, and
 * purchaseClick swaps in the full track list through bookDataCallback. The random seed, page
 * counters and expanded flag are saved and restored, so a rebuilt page shows the same related
 * books. HeaderScrollListener moves and fades the activity title as the list scrolls.
 */
package ru.calrerel.audiolitera.ui.book;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.AudioHolder;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.BookDetailsHolder;
import ru.calrerel.audiolitera.holders.BookHolder;
import ru.calrerel.audiolitera.holders.MoreHolder;
import ru.calrerel.audiolitera.holders.TagListHolder;
import ru.calrerel.audiolitera.list.mappers.AudioItemsMapper;
import ru.calrerel.audiolitera.list.mappers.BookCardMapper;
import ru.calrerel.audiolitera.list.mappers.BookMapper;
import ru.calrerel.audiolitera.list.mappers.BookPageMapper;
import ru.calrerel.audiolitera.list.mappers.TagNamesMapper;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.ItemListLoader;
import ru.calrerel.audiolitera.ui.MainActivity;

public class BookPlaylistFragment extends BookListFragment {
    private Book book;
    /**
     * Total related books requested so far: 15 at first, plus 15 on each load-more. reloadPlaylist
     * asks for this many from offset 0, so a reload brings back every page already shown.
     */
    private int moreRows;
    /**
     * Start index of the most recently requested page of related books.
     */
    private int offset;
    private boolean expanded;
    /**
     * Passed to both the count query and the random query, so pages and reloads use the same
     * random order.
     */
    private int randomSeed;
    /**
     * Set in initViews; it becomes the full-refresh flag, so only reloads after the views exist
     * are full refreshes.
     */
    private boolean viewsReady;
    private ItemListLoader playlistCallback = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... itemLists) {
            // itemLists follow the query order in reloadPlaylist: [0] audios, [1] tags, [2] a
            // one-element count of other books, [3] the first moreRows random books. The book
            // itself is wrapped in a list so it can be mapped twice, as header and card.
            addItemsFrom(Arrays.asList(new Book[]{book}), new BookMapper(), false);
            addItemsFrom(itemLists[0], new AudioItemsMapper(expanded, 3, purchaseClick), true);
            addItemsFrom(Arrays.asList(new Book[]{book}), new BookCardMapper(), false);
            addItemsFrom(itemLists[1], new TagNamesMapper(), true);
            List<Long> countList = (List<Long>) itemLists[2];
            // Unboxes the single count value; it feeds the page mapper and the load-more cut-off
            // below.
            long count = countList.get(0);
            addItemsFrom(itemLists[3], new BookPageMapper(getContext(), 0, count, loadMoreClick), true);

            // If the related books all fit in the pages shown (15 on a fresh start), load-more is
            // turned off.
            if (count <= moreRows) {
                blockLoadMore();
            }
        }

        @Override
        public void showItems(Object... ignoredItems) {
            super.showItems(ignoredItems);
        }
    };
    private DatabaseCallback bookDataCallback = new DatabaseCallback() {
        @Override
        public void prepareItems(Object... itemLists) {
            super.prepareItems(itemLists);
        }

        @Override
        public void showItems(Object... ignoredItems) {
            super.showItems(ignoredItems);
            // Maps the full track list, with expansion on, -1 as the limit argument and no
            // purchase click handler.
            List audioList = new AudioItemsMapper(true, -1, null).map((List) ignoredItems[0]);
            // Removes every audio_item row, then the row left at position 2, and inserts the full
            // track list from position 2; these positions assume the row order built by
            // playlistCallback.
            getAdapter().removeItemsOfType(new Integer[]{R.layout.audio_item});
            getAdapter().removeItem(2);
            getAdapter().addItems(2, audioList);
        }
    };
    private DatabaseCallback moreRowsCallback = new DatabaseCallback() {
        private List items;
        private long count;

        @Override
        public void prepareItems(Object... itemLists) {
            super.prepareItems(itemLists);

            // The count is queried again with each page, so the cut-off check uses the current
            // total; the page rows are numbered from the current offset.
            List<Long> countList = (List<Long>) itemLists[0];
            count = countList.get(0);
            BookPageMapper mapper = new BookPageMapper(getContext(), offset, count, loadMoreClick);
            items = mapper.map((List) itemLists[1]);
        }

        @Override
        public void showItems(Object... ignoredItems) {
            super.showItems(ignoredItems);
            // Removes the row just before the last one and adds the new page above the last row.
            // allowLoadMore is called only after the insert so pages cannot overlap. Once the related
            // books all fit in the pages shown, load-more is turned off, as on the first fill.
            getAdapter().removeItem(getAdapter().getItemCount() - 2);
            getAdapter().addItems(getAdapter().getItemCount() - 1, items);
            allowLoadMore();
            if (count <= moreRows) {
                blockLoadMore();
            }
        }
    };
    private View.OnClickListener loadMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: the first click moves moreRows from 15 to 30 and offset from 0 to 15, so
            // the query asks for 15 books starting at index 15.
            moreRows += 15;
            offset += 15;
            addPausable(DatabaseManager.getInstance().createLoadBatch().createBookQuery().countOtherBooks(book, randomSeed)
                    .createBookQuery().queryRandomBooks(book, randomSeed, offset, 15)
                    .load(moreRowsCallback));
        }
    };
    private View.OnClickListener purchaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before the query so that later reloads and saved state keep the full track list.
            expanded = true;
            addPausable(DatabaseManager.getInstance().createLoadBatch().createAudioQuery().queryAudiosByBook(book, PayManager.getInstance().canAccess(book))
                            .load(bookDataCallback)
            );
        }
    };

    public static BookPlaylistFragment newInstance(Long bookId) {
        BookPlaylistFragment f = new BookPlaylistFragment();
        Bundle args = new Bundle();
        args.putLong("arg_book_id", bookId);
        f.setArguments(args);
        // Picked once per new instance; after recreation the framework does not go through
        // newInstance, so onCreate restores the saved seed.
        f.randomSeed = new Random(System.currentTimeMillis()).nextInt();
        return f;
    }

    /**
     * Called from onBookChanged, onUpdateFinished and registerAudioListener; it rebuilds the whole
     * page, including all related pages up to moreRows.
     */
    private void reloadPlaylist() {
        // Выставляем признак полной перезагрузки списка
        playlistCallback.setFullRefresh(viewsReady);

        // Формируем пакет загрузки: аудио (целиком или первые 3), затем остальные данные для отображения
        addPausable((expanded
                ? DatabaseManager.getInstance().createLoadBatch().createAudioQuery().queryAudiosByBook(book, PayManager.getInstance().canAccess(book))
                : DatabaseManager.getInstance().createLoadBatch().createAudioQuery().queryAudiosByBookLimit(book, PayManager.getInstance().canAccess(book), 3))
                .createTagQuery().filterTagsByBook(book)
                .createBookQuery().countOtherBooks(book, randomSeed)
                .createBookQuery().queryRandomBooks(book, randomSeed, 0, moreRows).load(playlistCallback));
    }

    @Override
    public void onBookChanged(Object o) {
        // A book id that did not load leaves book null, and then nothing is reloaded.
        if (book != null) {
            reloadPlaylist();
        }
    }

    @Override
    public void onUpdateFinished(boolean fromCache, List<Book> books) {
        // An update from the cache is skipped here, and so is an update before the view is ready.
        // Otherwise the playlist reloads only when this book is among the updated ones.
        if (fromCache || !isReady()) {
            return;
        }
        for (int i = 0; i < books.size(); i++) {
            Book updatedBook = books.get(i);
            if (updatedBook.getId().equals(book.getId())) {
                reloadPlaylist();
                return;
            }
        }
    }

    public Long getBookId() {
        return book.getId();
    }

    @Override
    public void registerAudioListener() {
        // The playlist reloads first, then the adapter starts listening for download changes, and
        // then super adds the player listener; onStop removes the download listeners.
        if (book != null) {
            reloadPlaylist();
        }

        getAudioService().getDownloadManager().addBookListener(getAdapter());
        getAudioService().getDownloadManager().addAudioListener(getAdapter());
        super.registerAudioListener();
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // Only the expanded flag is restored here; the other saved values are restored in
        // onCreate, which runs before initViews.
        if (savedInstanceState != null) {
            expanded = savedInstanceState.getBoolean("arg_is_expanded");
        }
        viewsReady = true;

        // Each row holder type gets its own divider; the book details and tag rows span the full
        // width with no margin.
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BookHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, AudioHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, MoreHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, BookDetailsHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, TagListHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, BaseBookHolder.class));
        getRecyclerView().addOnScrollListener(new HeaderScrollListener((MainActivity) getActivity()));
        // Reaching the end of the list runs the same handler as the load-more row; that handler
        // does not use the view it is given.
        addLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreClick.onClick(getView());
                Log.d("Audio", "End of list");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults for a fresh page, replaced below by saved values after recreation.
        offset = 0;
        moreRows = 15;

        Long bookId;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getLong("arg_book_id");
        } else {
            bookId = getArguments().getLong("arg_book_id");
        }
        if (savedInstanceState != null) {
            randomSeed = savedInstanceState.getInt("arg_book_random_seed");
            moreRows = savedInstanceState.getInt("arg_book_more_show_rows");
            offset = savedInstanceState.getInt("arg_book_current_offset");
        }
        book = DaoFacade.loadById(Book.class, bookId);

    }

    @Override
    public void onPause() {
        // When the page pauses, the shared title view goes back to fully opaque and unshifted,
        // undoing HeaderScrollListener.
        super.onPause();
        ((MainActivity) getActivity()).getTitleView().setAlpha(1);
        ((MainActivity) getActivity()).getTitleView().setTranslationY(0);
    }

    public class HeaderScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Running sum of dy since this listener was created.
         */
        private int scrolledDistance = 0;
        private TextView headerView;
        /**
         * Read once from the toolbar when the listener is created.
         */
        private int headerHeight;
        private int headerOffset = 0;
        private MainActivity activity;

        public HeaderScrollListener(MainActivity activity) {
            this.activity = activity;
            headerHeight = activity.getToolbar().getHeight();
            headerView = activity.getTitleView();
        }

        private int dpToPx(Context context, float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            // Truncates toward zero, e.g. 80 dp at density 2.75 gives 220 px.
            return (int) (dp * density);
        }

        /**
         * Example with headerHeight 168 and a threshold of 220: a scroll of 100 keeps the offset
         * at 168, a scroll of 300 gives 168 - 80 = 88, and a scroll of 500 gives -112, which is
         * clamped to 0. So the offset falls from headerHeight to 0 over the headerHeight pixels
         * that follow the threshold.
         */
        private void updateHeaderPosition() {
            int constHeight = dpToPx(activity, 80); // Initial scroll without animation
            if (scrolledDistance > constHeight) { // Start header movement
                headerOffset = headerHeight - (scrolledDistance - constHeight);
                if (headerOffset > headerHeight) {
                    headerOffset = headerHeight;
                }
                if (headerOffset < 0) {
                    headerOffset = 0;
                }
            } else { // Show header
                headerOffset = headerHeight;
            }
        }

        public TextView getHeader() {
            return headerView;
        }

        /**
         * Alpha is 1 - offset/100: offset 0 gives full opacity, offset 50 gives 0.5, and offsets
         * of 100 or more give no visible title.
         */
        public void setHeaderOffset(int offset) {
            getHeader().setTranslationY(offset);
            getHeader().setAlpha(1F - (((float) offset) / 100F));
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // Scroll events that arrive after the fragment is detached from its activity are
            // ignored.
            if (getActivity() == null) {
                return;
            }
            // dy is negative when scrolling back, so the sum moves toward the threshold again and
            // the title returns.
            scrolledDistance += dy;
            updateHeaderPosition();
            setHeaderOffset(headerOffset);
            ((MainActivity) getActivity()).getTitleView().setText(book.getTitle());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved keys match those that onCreate and initViews read back.
        if (book != null) {
            outState.putLong("arg_book_id", book.getId());
        }
        outState.putBoolean("arg_is_expanded", expanded);
        outState.putInt("arg_book_random_seed", randomSeed);
        outState.putInt("arg_book_more_show_rows", moreRows);
        outState.putInt("arg_book_current_offset", offset);
    }

    @Override
    public void onStop() {
        // Download listeners are removed before super.onStop, which unbinds and clears the
        // connected flag.
        if (isServiceBound()) {
            getAudioService().getDownloadManager().removeBookListener(getAdapter());
            getAudioService().getDownloadManager().removeAudioListener(getAdapter());
        }
        super.onStop();
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }
}

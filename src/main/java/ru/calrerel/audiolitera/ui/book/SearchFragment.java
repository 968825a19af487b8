/*
 * Runs the search screen, which shows either a result list or a tag cloud. search() sends a
 * non-blank query of at least three characters, or a forced one, as one batched database load:
 * books, creators and tags by name, plus three counts. resultsLoader shows these through three
 * list mappers. A null or blank query hides the list and shows tag names through tagsLoader
 * instead. Three expanded flags, shared with the "more" click listeners, choose which variant of
 * each search runs; the flags and the query survive recreation through the saved state. Loads run
 * only while resumed, and registerAudioListener reruns the current query. While started, the
 * fragment closes the search on EventBus codes 1, 3 and 5.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.BookAmountHolder;
import ru.calrerel.audiolitera.holders.SortHeaderHolder;
import ru.calrerel.audiolitera.holders.TagHolder;
import ru.calrerel.audiolitera.holders.SearchMoreHolder;
import ru.calrerel.audiolitera.list.mappers.BookListMapper;
import ru.calrerel.audiolitera.list.mappers.CreatorListMapper;
import ru.calrerel.audiolitera.list.mappers.TagListMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.widgets.SearchTagsView;

public class SearchFragment extends BookListFragment {

    private String query;
    private SearchTagsView tagsView;
    private LinearLayout tagsContainer;
    private boolean booksExpanded = false, creatorsExpanded = false, tagsExpanded = false;
    /**
     * Holds only the handle of the latest results load, so the next search can cancel it; tag
     * loads are not stored here.
     */
    private LoadBatch.LoadHandle loadHandle;

    /**
     * The query travels in the arguments bundle and is read in initViews when search has not
     * already set one.
     */
    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("arg_search_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        if (savedInstanceState != null) {
            booksExpanded = savedInstanceState.getBoolean("arg_is_books_expanded");
            creatorsExpanded = savedInstanceState.getBoolean("arg_is_creators_expanded");
            tagsExpanded = savedInstanceState.getBoolean("arg_is_tags_expanded");
        }
        // Inflates the search layout, including the tags container, into the fragment's root, so v
        // has to be a ViewGroup.
        getLayoutInflater(savedInstanceState).inflate(R.layout.search, (ViewGroup) v);
        setRootBackground(R.color.search_background);
        setLoaderBackground(R.color.transparent);
        tagsContainer = (LinearLayout) v.findViewById(R.id.tags_root_container);
        tagsView = (SearchTagsView) v.findViewById(R.id.search_tags_view);
        tagsView.setOnTagClickListener(new SearchTagsView.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Posts 7 and then 1 with the tag text; code 1 is also one that this fragment
                // answers by closing the search.
                EventBus.getDefault().post(new EventMessage(7, null));
                EventBus.getDefault().post(new EventMessage(1, tag));
            }
        });

        ImageView updateButton = (ImageView) v.findViewById(R.id.iv_search_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loader and requests the tag names again with the current time;
                // tagsLoader ends the loading state when they arrive.
                beginLoad();
                addPausable(DatabaseManager.getInstance().createLoadBatch().createTagQuery()
                        .loadTagNamesRandomOrder(System.currentTimeMillis()).load(tagsLoader));
            }
        });

        // A query already set by search wins; otherwise it comes from saved state or, on first
        // creation, from the arguments.
        if (query == null) {
            query = savedInstanceState == null ? getArguments().getString("arg_search_query") :
                    savedInstanceState.getString("arg_search_query");
        }

        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider,
                R.dimen.activity_horizontal_margin, BaseBookHolder.class));
        // Sort header and "more" rows get dividers without the horizontal margin dimension.
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, SortHeaderHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, SearchMoreHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider,
                R.dimen.activity_horizontal_margin, BookAmountHolder.class));
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider,
                R.dimen.activity_horizontal_margin, TagHolder.class));
    }

    /**
     * resetState marks a new query from outside: with it, the same query searched again returns
     * early, and otherwise the expanded flags are cleared. force lets queries under three
     * characters through. Example: search("cat", true, false) twice runs once, while the expand
     * listeners call search("cat", false, true), which always reruns.
     */
    public void search(String query, boolean resetState, boolean force) {
        if (query != null && query.equals(this.query) && resetState) {
            Log.d("SearchFragment", "Query: " + query + " already exists. Not needed request.");
            return;
        }
        // Stored even when the fragment is not resumed, so registerAudioListener can run it later.
        this.query = query;
        if (resetState) {
            booksExpanded = false;
            creatorsExpanded = false;
            tagsExpanded = false;
        }

        if (isResumed()) {
            // Only the previous results load is cancelled before a new one starts.
            if (loadHandle != null) loadHandle.cancel();
            LoadBatch.LoadHandle handle;
            // A null or blank query, such as "   ", goes to the tag branch.
            if (query != null && !query.trim().isEmpty()) {
                // Queries shorter than 3 characters are dropped unless forced, and the query is
                // cleared so the next call is not treated as a repeat.
                if (query.trim().length() < 3 && !force) {
                    this.query = "";
                    return;
                }
                tagsContainer.setVisibility(View.GONE);
                getRecyclerView().setVisibility(View.VISIBLE);
                // The order of the queries fixes the result indices that resultsLoader reads: 0
                // books, 1 creators, 2 tags, and 3 to 5 their counts. Each search receives the
                // inverse of its expanded flag.
                loadHandle = DatabaseManager.getInstance().createLoadBatch().createBookQuery()
                        .queryBooksByTitle(this.query, !booksExpanded).createCreatorQuery().searchCreatorsByName(this.query, !creatorsExpanded).createTagQuery()
                        .searchTags(this.query, !tagsExpanded).createBookQuery().countBooksByTitle(this.query).createCreatorQuery().countCreatorsByName(this.query)
                        .createTagQuery().countTagsMatching(this.query)
                        .addFiltered(TagBookV2.class, new LoadBatch.Transformer() {
                            @Override
                            public List<Object> transform(List<Object> list) {
                                for(int i = 0; i < list.size(); i++) {

                                    TagBookV2 tag = (TagBookV2) list.get(i);
                                    tag.getBookCount();
                                }
                                return new ArrayList<>();
                            }
                        })
                        .load(resultsLoader);
                handle = loadHandle;
            } else {
                // The tag branch shows the tag cloud and clears the loading and empty states,
                // since the results list is hidden.
                tagsContainer.setVisibility(View.VISIBLE);
                getRecyclerView().setVisibility(View.GONE);
                endLoad();
                hideEmpty();
                handle = DatabaseManager.getInstance().createLoadBatch().createTagQuery()
                        .loadTagNamesRandomOrder(System.currentTimeMillis()).load(tagsLoader);
            }
            // Either handle goes through addPausable.
            addPausable(handle);
        }
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        // resetState false skips the duplicate check and force true skips the length check, so a
        // restored query such as "ab" loads again.
        search(query, false, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventMessage event) {
        // Codes 1, 3 and 5 close the search through the host activity, which has to be a
        // MainActivity.
        switch (event.code) {
            case 1:
            case 3:
            case 5:
                ((MainActivity) getActivity()).closeSearch();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("arg_is_books_expanded", booksExpanded);
        outState.putBoolean("arg_is_creators_expanded", creatorsExpanded);
        outState.putBoolean("arg_is_tags_expanded", tagsExpanded);
        // Restored in initViews together with the flags, so the same results come back after
        // recreation.
        outState.putString("arg_search_query", query);
    }

    private DatabaseCallback tagsLoader = new DatabaseCallback() {
        @Override
        public void showItems(Object... params) {
            // params[0] is the list of tag names; old tags are cleared before the new ones are
            // added, and endLoad finishes the loader started by beginLoad.
            List items = (List) params[0];
            tagsView.clearTags();
            tagsView.addTags(items);
            endLoad();
        }
    };

    private View.OnClickListener booksExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before rerunning with resetState false, which would otherwise clear
            // it, and with force true so the length check cannot stop it. Example: for "cat", the
            // book search then receives !true, that is false.
            booksExpanded = true;
            search(query, false, true);
        }
    };

    private View.OnClickListener creatorsExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            creatorsExpanded = true;
            search(query, false, true);
        }
    };

    private View.OnClickListener tagsExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tagsExpanded = true;
            search(query, false, true);
        }
    };

    private DatabaseCallback resultsLoader = new ItemListLoader(this, false, false) {
        @Override
        public void prepareItems(Object... params) {
            Log.d("SearchFragment", query);
            // Each count list holds the count as its first Long; for example, params[3] = [42]
            // gives bookCount 42, which BookListMapper receives along with the expanded flag and
            // the expand listener.
            int bookCount = ((List<Long>) params[3]).get(0).intValue();
            int creatorCount = ((List<Long>) params[4]).get(0).intValue();
            int tagCount = ((List<Long>) params[5]).get(0).intValue();
            Log.d("SearchFragment", "Book" + String.valueOf(bookCount));
            Log.d("SearchFragment", "Creator " + String.valueOf(creatorCount));
            Log.d("SearchFragment", "Tags" + String.valueOf(tagCount));
            addItemsFrom(params[0], new BookListMapper(booksExpanded, bookCount, booksExpandListener), true);
            addItemsFrom(params[1], new CreatorListMapper(creatorsExpanded, creatorCount, creatorsExpandListener), true);
            addItemsFrom(params[2], new TagListMapper(tagsExpanded, tagCount, tagsExpandListener), true);
        }
    }.setAnimated(false);

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so close-search events are ignored while the
        // fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.search_no_results);
    }
}

package ru.calrerel.audiolitera.ui;

import android.os.Bundle;
import android.support.v4.app.m;
import android.support.v4.app.s;
import android.util.Log;

import ru.calrerel.audiolitera.ui.fragments.SearchFragment;

/**
 * Opens, updates and closes the search fragment in one container, keeping it across state restore.
 */
public class SearchTransaction {

    private m fragmentManager;

    private int containerId;

    private SearchFragment searchFragment;

    private String query;

    public SearchTransaction(m fragmentManager, int containerId, Bundle savedInstanceState) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.query = "";
        if (savedInstanceState != null) {
            Log.d("SearchTransaction", "Try restore search fragment");
            // Restored by the same key saveState() writes under.
            searchFragment = (SearchFragment) fragmentManager.a(savedInstanceState, "SEARCH_FRAGMENT");
        }
    }

    public String getQuery() {
        return query;
    }

    public void saveState(Bundle bundle) {
        if (searchFragment != null) {
            Log.d("SearchTransaction", "onSaveInstanceState searchFragment");
            fragmentManager.a(bundle, "SEARCH_FRAGMENT", searchFragment);
        }
    }

    public void setQuery(String query, boolean force) {
        this.query = query;
        // A null query is stored as an empty string, though the raw value is passed on to the
        // fragment.
        if (query == null) {
            this.query = "";
        }
        // An open search only gets the new query; a new fragment is created only when none exists.
        if (searchFragment != null) {
            Log.d("SearchTransaction", "Set search query to: " + query);
            searchFragment.setQuery(query, true, force);
        } else {
            Log.d("SearchTransaction", "Opening search with query " + query);
            searchFragment = SearchFragment.newInstance(query);
            s transaction = fragmentManager.a();
            transaction.a(containerId, searchFragment);
            // fade transition
            transaction.a(4099);
            // Committed without being added to the back stack.
            transaction.c();
        }
    }

    public void close() {
        if (searchFragment != null) {
            s mainTransaction = fragmentManager.a();
            mainTransaction.a(searchFragment);
            // fade transition
            mainTransaction.a(4099);
            mainTransaction.c();
            // Cleared so the next setQuery() opens a new fragment.
            searchFragment = null;
            Log.d("SearchTransaction", "Search has been closed");
        } else {
            Log.e("SearchTransaction", "Can't close search. Search already closed");
        }
    }

}

/*
 * Opens, updates and closes one SearchFragment in a given container through a FragmentManager. The
 * first setQuery adds a new fragment with a fade; later calls pass the query to that fragment, and
 * close removes it and clears the reference so the next setQuery adds a fresh one. saveState and
 * the constructor store and restore the fragment under the SEARCH_FRAGMENT key, so an open search
 * survives the host's recreation.
 */
package ru.calrerel.audiolitera.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.calrerel.audiolitera.ui.book.SearchFragment;

public class SearchTransaction {

    private FragmentManager fragmentManager;

    private int containerId;

    private SearchFragment searchFragment;

    private String query;

    public SearchTransaction(FragmentManager fragmentManager, int containerId, Bundle savedInstanceState) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        // The stored query starts empty rather than null, and setQuery keeps it that way.
        this.query = "";
        if (savedInstanceState != null) {
            Log.d("SearchTransaction", "Try restore search fragment");
            // Only restored when a saved state exists; if no fragment was stored under the key,
            // the field is expected to stay null and the next setQuery opens a new search.
            searchFragment = (SearchFragment) fragmentManager.getFragment(savedInstanceState, "SEARCH_FRAGMENT");
        }
    }

    public String getQuery() {
        return query;
    }

    public void saveState(Bundle bundle) {
        if (searchFragment != null) {
            Log.d("SearchTransaction", "onSaveInstanceState searchFragment");
            fragmentManager.putFragment(bundle, "SEARCH_FRAGMENT", searchFragment);
        }
    }

    public void setQuery(String query, boolean force) {
        // A null query is stored as an empty string, but the original value, null included, is
        // what reaches the fragment below.
        this.query = query;
        if (query == null) {
            this.query = "";
        }
        if (searchFragment != null) {
            Log.d("SearchTransaction", "Set search query to: " + query);
            searchFragment.search(query, true, force);
        } else {
            Log.d("SearchTransaction", "Opening search with query " + query);
            searchFragment = SearchFragment.newInstance(query);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, searchFragment);
            // fade transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    public void close() {
        if (searchFragment != null) {
            FragmentTransaction mainTransaction = fragmentManager.beginTransaction();
            mainTransaction.remove(searchFragment);
            // fade transition
            mainTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mainTransaction.commit();
            // Clearing the reference lets a later setQuery open a new fragment, and a second close
            // only logs an error.
            searchFragment = null;
            Log.d("SearchTransaction", "Search has been closed");
        } else {
            Log.e("SearchTransaction", "Can't close search. Search already closed");
        }
    }

}

package ru.calrerel.audiolitera.database;

import java.util.List;

/**
 * Hooks with empty defaults, so subclasses override only the events they need.
 */
public abstract class DatabaseCallback {
    public void prepare() {

    }

    public void prepareItems(Object... params) {

    }

    public void hideItems() {

    }

    public void showItems(Object... params) {

    }

    /** Before the load, on the main thread. */
    public void onLoadStarted() {
        prepare();
    }

    /** With the results, on the loading thread. */
    public void onBackgroundLoaded(List[] results) {
        prepareItems((Object[]) results);
    }

    /** With the results, on the main thread. */
    public void onLoaded(List[] results) {
        showItems((Object[]) results);
    }

    /** After the load, also when it was cancelled. */
    public void onLoadFinished() {
        hideItems();
    }
}

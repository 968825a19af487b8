package ru.calrerel.audiolitera.database;

/**
 * Hooks with empty defaults, so subclasses override only the events they need.
 */
public abstract class DatabaseCallback {
    public void onCreate() {

    }

    public void onCreateWith(Object... params) {

    }

    public void onDestroy() {

    }

    public void onDestroyWith(Object... params) {

    }
}

package ru.calrerel.audiolitera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for DatabaseManager's start of this test's app, and restarts it as a relaunch would. */
public final class Db {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String path(String name) {
        return app().getDatabasePath(name).getPath();
    }

    /**
     * The manager is a singleton that outlives each test's app, so a listener may be told of an
     * earlier app's databases at once: only a report about this app's two files counts.
     */
    public static boolean awaitInit() {
        DatabaseManager dm = DatabaseManager.getInstance();
        Boolean[] outcome = {null};
        DatabaseManager.InitListener listener = success -> {
            // A failure is accepted whichever app it concerns; a success counts only if it
            // describes this app's files.
            if (!success || isCurrent(dm)) outcome[0] = success;
        };
        dm.addListener(listener);
        try {
            await(() -> outcome[0] != null);
        } finally {
            dm.removeListener(listener);
        }
        return outcome[0];
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    public static void await(BooleanSupplier condition) {
        // 30 000 ms, after which the wait fails rather than hanging the test run.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling the main looper runs posted callbacks; the short sleep lets background
            // threads advance.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean isCurrent(DatabaseManager dm) {
        SQLiteDatabase dump = dm.getDumpDatabase();
        // The dump session must wrap this very handle, not one left over from an earlier start.
        return dump != null && dump.getPath().equals(path(app().getPackageName()))
                && dm.getDumpSession() != null && dm.getDumpSession().getDatabase().getRawDatabase() == dump
                && dm.getUserSession() != null
                && ((SQLiteDatabase) dm.getUserSession().getDatabase().getRawDatabase()).getPath().equals(path("user_data.db"));
    }

    /** Starts the databases again over the files as they now are, as the next launch does. */
    static boolean start() {
        // init runs again over the existing files, with nothing deleted in between.
        DatabaseManager.getInstance().init(app());
        return awaitInit();
    }

    public static void close() {
        // Skipped when the manager still holds another app's databases.
        if (isCurrent(DatabaseManager.getInstance())) DatabaseManager.getInstance().closeAll();
    }

    static Object[] run(LoadBatch batch) {
        return batch.getResults();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object result) {
        return (List<T>) result;
    }
}

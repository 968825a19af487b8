/*
 * Collects loaders that each produce one list of entities, runs them in order and hands the
 * resulting array of lists to a DatabaseCallback. Query loaders read the user or dump database.
 * Filtered loaders merge earlier results of one class and pass them through a Transformer, and
 * custom loaders call a function with the batch. load runs the loaders on a pool thread and
 * reports on the main thread, while setListener and getResults run them on the calling thread. The
 * query builders are created bound to this batch.
 */
package ru.calrerel.audiolitera.database;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import ru.calrerel.audiolitera.database.query.AudioQuery;
import ru.calrerel.audiolitera.database.query.BannerQuery;
import ru.calrerel.audiolitera.database.query.BookQuery;
import ru.calrerel.audiolitera.database.query.CreatorQuery;
import ru.calrerel.audiolitera.database.query.GenreQuery;
import ru.calrerel.audiolitera.database.query.TagQuery;
import ru.calrerel.audiolitera.database.query.TrackQuery;
import ru.calrerel.audiolitera.database.query.WatchHistoryQuery;

/**
 * Это класс для асинхронного чтения из БД, чтобы исключить блокировку главного потока
 *
 * Его основное предназначение дожидаться нескольких запросов к БД,
 * и после выполнения всех запросов, возвращать значения слушателю
 *
 * Так же позволяет трансформировать результаты запросов перед возвратом
 *
 * Так же есть ряд builder'ов, создаваемых с привязкой к этому LoadBatch
 *
 * @see DatabaseManager#createLoadBatch()
 *
 */
public class LoadBatch {

    // Это список объектов загрузчиков
    private List<Loader> loaders = new ArrayList<>();

    // Результаты загрузчиков
    private List[] results;

    //слушатель для которого будут возвращенные собраные данные
    private DatabaseCallback listener;

    /**
     * Handles of tasks started by load. A handle leaves the list when its task's post-execute step
     * runs.
     */
    private ArrayList<LoadHandle> handles = new ArrayList<>();

    /**
     * Static, so all batches share the ids. The counter starts at 1, so the first task gets 2.
     * Example: from Integer.MAX_VALUE - 1 the next id is 0.
     */
    private static Integer nextId = 1;

    /**
     * Batches run on the shared pool; two load() calls on the same batch may run concurrently,
     * and each task keeps the results it loaded.
     */
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * onLoaded always comes before onLoadFinished, and with no listener nothing is reported.
     */
    private void notifyListener(List[] results) {
        if (listener != null) {
            listener.onLoaded(results);
            listener.onLoadFinished();
        }
    }

    /**
     * Loaders run in insertion order, so a FilteredLoader or CustomLoader sees only the results of
     * loaders added before it. One fill runs at a time, so concurrent loads do not mix results.
     */
    private synchronized List[] loadResults() {
        // A fresh array of nulls is published before the loop, which is how a FilteredLoader sees
        // the entries already filled while later ones are still null.
        results = new List[loaders.size()];
        for (int i = 0; i < loaders.size(); i++) {
            results[i] = loaders.get(i).load();
        }
        return results;
    }

    public LoadBatch addFiltered(Class<?> target, Transformer filter) {
        loaders.add(new FilteredLoader(target, filter));
        return this;
    }

    public LoadBatch addCustom(BatchFunction function) {
        loaders.add(new CustomLoader(function));
        return this;
    }

    /**
     * userDatabase true reads the user database through Database, false the dump through DaoFacade.
     */
    public void addQuery(Boolean userDatabase, Class<?> target, String where, String... selectionArgs) {
        // Unlike addFiltered and addCustom, it returns nothing and so cannot be chained.
        loaders.add(new QueryLoader(userDatabase, target, where, selectionArgs));
    }

    public void addRawQuery(Class<?> target, String where, String... selectionArgs) {
        loaders.add(new QueryLoader(false, target, where, selectionArgs));
    }

    public void setListener(DatabaseCallback listener) {
        // Runs every loader on the calling thread before returning, so calling it on the main
        // thread blocks that thread for the whole batch.
        this.listener = listener;
        notifyListener(loadResults());
    }

    public Object[] getResults() {
        loadResults();
        return results;
    }

    public BannerQuery createBannerQuery() {
        return new BannerQuery(this);
    }

    public LoadHandle load(DatabaseCallback listener) {
        // The shared listener field is replaced, so a task still running from an earlier load
        // reports to this newer listener.
        nextId = (nextId + 1) % Integer.MAX_VALUE;
        this.listener = listener;
        LoadTask task = new LoadTask(nextId);
        LoadHandle handle = new LoadHandle(task);
        handles.add(handle);
        // Callback order: onLoadStarted on the calling thread, onBackgroundLoaded on a pool
        // thread, then onLoaded and onLoadFinished on the main thread.
        task.executeOnExecutor(executor);
        return handle;
    }

    public BookQuery createBookQuery() {
        return new BookQuery(this);
    }

    public GenreQuery createGenreQuery() {
        return new GenreQuery(this);
    }

    public AudioQuery createAudioQuery() {
        return new AudioQuery(this);
    }

    public TagQuery createTagQuery() {
        return new TagQuery(this);
    }

    public CreatorQuery createCreatorQuery() {
        return new CreatorQuery(this);
    }

    public TrackQuery createTrackQuery() {
        return new TrackQuery(this);
    }

    public WatchHistoryQuery createWatchHistoryQuery() {
        return new WatchHistoryQuery(this);
    }

    public class LoadHandle {

        private LoadTask task;

        public LoadHandle(LoadTask task) {
            this.task = task;
        }

        public void cancel() {
            // Interrupts the task if it is running. doInBackground then skips onBackgroundLoaded,
            // and onCancelled calls onLoadFinished in place of onLoaded.
            task.cancel(true);
        }

        @Override
        public boolean equals(Object obj) {
            // Handles are equal when their tasks share an id, which lets onPostExecute remove the
            // stored handle by passing a new one.
            return obj instanceof LoadHandle && ((LoadHandle)obj).task.id == task.id;
        }
    }

    private class LoadTask extends AsyncTask<Object, Object, Object> {

        private int id;
        private List[] loaded;

        public LoadTask(int id) {
            this.id = id;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            loaded = loadResults();
            if (listener != null && !isCancelled())
                listener.onBackgroundLoaded(loaded);
            return null;
        }

        @Override
        protected void onCancelled() {
            if (listener != null) listener.onLoadFinished();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onLoadStarted();
        }

        @Override
        protected void onPostExecute(Object o) {
            notifyListener(loaded);
            // Removed after the callbacks. A cancelled task never reaches this step, so its handle
            // stays in the list.
            handles.remove(new LoadHandle(LoadTask.this));
        }
    }

    private interface Loader {
        public List<Object> load();
    }

    private class QueryLoader implements Loader {

        private boolean userDatabase;
        private Class<?> entityClass;
        private String where;
        private String[] args;

        public QueryLoader(boolean userDatabase, Class<?> entityClass, String where, String... args) {
            this.userDatabase = userDatabase;
            this.entityClass = entityClass;
            this.where = where;
            this.args = args;
        }

        @Override
        public List<Object> load() {
            // A null or empty where selects all rows. Otherwise where and args go to a raw query.
            if (where == null || where.equals("")) {
                if (userDatabase) {
                    return (List) Database.loadAll(entityClass);
                } else {
                    return (List) DaoFacade.loadAll(entityClass);
                }
            } else {
                if (userDatabase) {
                    return (List) Database.queryRaw(entityClass, where, args);
                } else {
                    return (List) DaoFacade.queryRaw(entityClass, where, args);
                }
            }
        }
    }

    private class FilteredLoader implements Loader {

        private Transformer filter;
        private Class<?> entityClass;

        public FilteredLoader(Class<?> cls, Transformer filter) {
            this.filter = filter;
            this.entityClass = cls;
        }

        @Override
        public List<Object> load() {

            ArrayList<Object> input = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                // Only the first element decides whether a list is taken, and empty or unfilled
                // lists are skipped. Example: earlier results [Book, Book], [Genre] and [] with a
                // Book target give a two-element input.
                if (results[i] != null && results[i].size() > 0 && entityClass.isInstance(results[i].get(0)))
                    input.addAll(results[i]);
            }
            return filter.transform(input);
        }

    }

    private class CustomLoader implements Loader {

        private BatchFunction function;

        private CustomLoader(BatchFunction function) {
            this.function = function;
        }

        @Override
        public List<Object> load() {
            // The function receives the whole batch, so it can read or change the batch's state
            // during the run.
            return function.apply(LoadBatch.this);
        }
    }

    public interface BatchFunction {
        public List<Object> apply(LoadBatch batch);
    }

    public interface Transformer {
        public List<Object> transform(List<Object> results);
    }

}

/*
 * Keeps one process-wide manager that opens two SQLite databases through greenDAO and exposes
 * their sessions: a user database and a dump database named after the application package. init
 * starts a background task that opens both. When the task ends, the main thread records the
 * outcome and tells every registered listener whether it succeeded. The sessions stay null until
 * that task has finished, so callers should wait for a listener before using them.
 */
package ru.calrerel.audiolitera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import ru.calrerel.audiolitera.database.entities.DaoMaster;
import ru.calrerel.audiolitera.database.entities.DaoSession;

/**
 * DatabaseManager - менеджер базы данных,
 * обеспечивает ее получение и инициализацию
 */

public class DatabaseManager {

    private static DatabaseManager instance;

    /**
     * Created on the first call, and later calls return the same object.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) instance = new DatabaseManager();
        return instance;
    }

    private Context context;
    private DaoMaster.DevOpenHelper userHelper;
    private DaoSession userSession;
    private SQLiteDatabase userDatabase;
    private DaoMaster.DevOpenHelper dumpHelper;
    private DaoSession dumpSession;
    private SQLiteDatabase dumpDatabase;
    private DatabaseUpdater helper;
    /**
     * Set only when the start task reports back, and it stays false after a failed start.
     */
    private boolean initialized;

    private ArrayList<InitListener> listeners = new ArrayList<>();

    public void init(Context context) {
        this.context = context;
        helper = new DatabaseUpdater(this);
        // Opens both databases on a background thread of the shared pool; listeners are notified
        // on the main thread afterwards.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addListener(InitListener listener) {
        // A listener that is already registered is ignored. After a successful start a new
        // listener is answered at once and is still kept for later notifications.
        if (listeners.contains(listener)) return;
        if (initialized) listener.onInitialized(true);
        listeners.add(listener);
    }

    public LoadBatch createLoadBatch() {
        return new LoadBatch();
    }

    public void removeListener(InitListener listener) {
        listeners.remove(listener);
    }

    public DatabaseUpdater getHelper() {
        return helper;
    }

    public interface InitListener {
        void onInitialized(boolean success);
    }

    /**
     * Requires both databases to have been opened by init. Each database is closed before its
     * helper and the references are cleared, but the sessions are left in place.
     */
    public void closeAll() {
        dumpDatabase.close();
        dumpDatabase = null;
        dumpHelper.close();
        dumpHelper = null;
        userDatabase.close();
        userDatabase = null;
        userHelper.close();
        userHelper = null;
    }

    public DaoSession getDumpSession() {
        return dumpSession;
    }

    public SQLiteDatabase getDumpDatabase() {
        return dumpDatabase;
    }

    public DaoSession getUserSession() {
        return userSession;
    }

    class InitTask extends AsyncTask {

        protected Boolean openDatabases(Object... voids) {
            boolean isSuccess = true;
            try {
                // The user database opens first. If it throws, the dump database is not attempted,
                // and whatever was assigned before the failure stays in the fields.
                userHelper = new UserDataOpenHelper(context, "user_data.db", null);
                userDatabase = userHelper.getWritableDatabase();
                DaoMaster userDaoMaster = new DaoMaster(userDatabase);
                userSession = userDaoMaster.newSession();
                dumpHelper = new DumpOpenHelper(context, context.getPackageName(), null);
                dumpDatabase = dumpHelper.getWritableDatabase();
                DaoMaster dumpDaoMaster = new DaoMaster(dumpDatabase);
                dumpSession = dumpDaoMaster.newSession();
            } catch (Exception | ExceptionInInitializerError e){
                Log.e("DatabaseManager", "ERROR INITIALIZE DATABASE");
                e.printStackTrace();
                isSuccess = false;
            }
            return isSuccess;
        }

        protected void notifyListeners(Boolean success) {
            initialized = success;
            // A copy is walked, so a listener may remove itself or others during notification
            // without another being skipped.
            ArrayList<InitListener> notified = new ArrayList<>(listeners);
            for (int i = 0; i < notified.size(); i++) {
                notified.get(i).onInitialized(success);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return openDatabases(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background result is always the Boolean from openDatabases, so this cast holds.
            notifyListeners((Boolean)o);
        }
    }
}

/*
 * Opens the dump database, a prebuilt SQLite file shipped in the application assets. Before
 * greenDAO opens it, getWritableDatabase copies the asset into the database directory when the
 * file is missing. For an existing file whose SQLite version is 30 or lower, it first runs a table
 * migration. It also copies the asset again when the asset version stored in preferences differs
 * from the one in version.txt. Only then does the parent helper open the file, and that open may
 * call onUpgrade with the DAO classes to migrate.
 */
package ru.calrerel.audiolitera.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.calrerel.audiolitera.database.entities.AnalyticDao;
import ru.calrerel.audiolitera.database.entities.AudioDao;
import ru.calrerel.audiolitera.database.entities.AudioExtraDataDao;
import ru.calrerel.audiolitera.database.entities.BannerDao;
import ru.calrerel.audiolitera.database.entities.BookDao;
import ru.calrerel.audiolitera.database.entities.BookExtraDataDao;
import ru.calrerel.audiolitera.database.entities.CreatorDao;
import ru.calrerel.audiolitera.database.entities.CreatorNameDao;
import ru.calrerel.audiolitera.database.entities.DaoMaster;
import ru.calrerel.audiolitera.database.entities.DatabaseTimestampDao;
import ru.calrerel.audiolitera.database.entities.GenreDao;
import ru.calrerel.audiolitera.database.entities.JoinBannersWithBooksDao;
import ru.calrerel.audiolitera.database.entities.JoinBooksWithGenresDao;
import ru.calrerel.audiolitera.database.entities.JoinGenresWithBannersDao;
import ru.calrerel.audiolitera.database.entities.PayDao;
import ru.calrerel.audiolitera.database.entities.SortedBookByDateDao;
import ru.calrerel.audiolitera.database.entities.SortedBookByPlayTimeDao;
import ru.calrerel.audiolitera.database.entities.SortedBookByPurchaseDao;
import ru.calrerel.audiolitera.database.entities.TagBookV2Dao;
import ru.calrerel.audiolitera.database.entities.TagDao;
import ru.calrerel.audiolitera.database.entities.TrackDao;
import ru.calrerel.audiolitera.database.entities.WatchHistoryDao;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

/**
 * Класс помощьник проверяет наличие дампа в папке приложения,
 * и обрабатывает миграцию
 * */
public class DumpOpenHelper extends DaoMaster.DevOpenHelper {

    private Context context;
    /**
     * The database returned by the last successful open, reused while it is still open and
     * writable.
     */
    private SQLiteDatabase database;

    public DumpOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    /**
     * Creates the parent directories first, then streams the asset in 1024-byte chunks until read
     * returns no data. A file already at path is truncated and overwritten.
     */
    private void copyDumpTo(String path) throws IOException {
        AssetManager assetManager = this.context.getAssets();
        InputStream in = assetManager.open("assets.db");
        File dumpFile = new File(path);
        dumpFile.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(path);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Parses the returned text as a decimal integer, so text that is not a number, or null, makes
     * parseInt throw NumberFormatException.
     */
    public Integer readDumpVersion() {
        String version = PriceFormatter.readAssetText("version.txt", context);
        return Integer.parseInt(version);
    }

    /**
     * Synchronized so that two callers cannot copy or migrate the file at the same time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }

        // Read before either branch, because both the first copy and the later version check store
        // it.
        Integer assetsVersion = readDumpVersion();
        File dumpFile = context.getDatabasePath(getDatabaseName());
        if (!dumpFile.exists()) {
            Log.i("AppDatabaseOpen", "Copying dump to app folder");
            try {
                copyDumpTo(context.getDatabasePath(getDatabaseName()).getPath());
                AppPreferences.setAssetsVersion(assetsVersion);
                Log.i("AppDatabaseOpen", "Copying dump to app folder completed");
            } catch (Exception e) {
                // Any copy failure becomes an Error, not an Exception; DatabaseManager's start
                // catches it.
                throw new ExceptionInInitializerError("Can't copy dump to to app folder");
            }
        } else {
            // Opening the file directly reads its stored version and migrates it without the
            // helper's create or upgrade callbacks.
            SQLiteDatabase openedDatabase = SQLiteDatabase.openDatabase(dumpFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE, null);
            int version = openedDatabase.getVersion();
            // Example: a file at version 30 is migrated and one at 31 is left alone. A failed
            // migration is only logged, and opening continues.
            if (version <= 30) {
                try {
                    MigrationHelper.getInstance().migrateAllTables(openedDatabase);
                    Crashlytics.log("Migration from " + version + " completed");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            openedDatabase.close();
            // Runs after the migration, so when the versions differ the freshly migrated file is
            // replaced by the asset copy. Example: stored 5 and asset 6 means a fresh copy, then 6
            // is stored.
            if (!AppPreferences.getAssetsVersion().equals(assetsVersion)) {
                try {
                    copyDumpTo(context.getDatabasePath(getDatabaseName()).getPath());
                    AppPreferences.setAssetsVersion(assetsVersion);
                    Log.i("AppDatabaseOpen", "Copying dump to app folder completed");
                } catch (Exception e) {
                    // Unlike the first copy, this failure is also reported to Crashlytics before
                    // the Error is thrown.
                    Crashlytics.logException(e);
                    throw new ExceptionInInitializerError("Can't copy dump to to app folder");
                }
            }
        }

        // The parent opens the file that is now in place and applies its own schema version check.
        // The result is cached for the next call.
        database = super.getWritableDatabase();
        return database;
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        Log.i("Migration", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Passes the old and new schema versions together with the DAO classes listed below, the
        // join and sorted-book tables included.
        MigrationHelper.getInstance().migrate(db, oldVersion, newVersion, context,
                BannerDao.class,
                TagDao.class,
                TagBookV2Dao.class,
                CreatorNameDao.class,
                CreatorDao.class,
                GenreDao.class,
                PayDao.class,
                AudioDao.class,
                AudioExtraDataDao.class,
                BookDao.class,
                BookExtraDataDao.class,
                SortedBookByDateDao.class,
                SortedBookByPlayTimeDao.class,
                SortedBookByPurchaseDao.class,
                TrackDao.class,
                WatchHistoryDao.class,
                AnalyticDao.class,
                DatabaseTimestampDao.class,
                JoinGenresWithBannersDao.class,
                JoinBannersWithBooksDao.class,
                JoinBooksWithGenresDao.class);
    }
}

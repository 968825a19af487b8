/*
 * Opens the user-data database through greenDAO's DevOpenHelper, but replaces its upgrade
 * behaviour. Instead of only dropping tables, onUpgrade hands the listed DAOs to
 * MigrationHelper.migrate, which copies their rows into temporary tables, recreates the schema and
 * copies the rows back.
 */
package ru.calrerel.audiolitera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ru.calrerel.audiolitera.database.entities.AnalyticDao;
import ru.calrerel.audiolitera.database.entities.AudioExtraDataDao;
import ru.calrerel.audiolitera.database.entities.BannerDao;
import ru.calrerel.audiolitera.database.entities.BookExtraDataDao;
import ru.calrerel.audiolitera.database.entities.DaoMaster;
import ru.calrerel.audiolitera.database.entities.PayDao;
import ru.calrerel.audiolitera.database.entities.TrackDao;
import ru.calrerel.audiolitera.database.entities.WatchHistoryDao;

public class UserDataOpenHelper extends DaoMaster.DevOpenHelper {
    /**
     * The context given to the constructor is kept so that onUpgrade can pass it on to
     * MigrationHelper.migrate.
     */
    private Context context;

    public UserDataOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context,name,factory);
        this.context = context;
    }

    /**
     * greenDAO calls this when the stored schema version is lower than the current one.
     */
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {

        Log.i("Migration", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Only these seven DAOs' data is carried across. Tables of any other entity come back empty
        // after recreation.
        MigrationHelper.getInstance().migrate(db, oldVersion, newVersion, context, BannerDao.class, PayDao.class, AudioExtraDataDao.class, BookExtraDataDao.class, TrackDao.class, WatchHistoryDao.class, AnalyticDao.class);
    }
}

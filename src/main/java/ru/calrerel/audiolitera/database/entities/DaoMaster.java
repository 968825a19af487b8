/*
 * Sets up the greenDAO schema for 21 entity tables. The static createAllTables and dropAllTables
 * run each DAO's own DDL. The constructor registers the same 21 DAO classes, so their configs land
 * in daoConfigMap, which newSession hands to each DaoSession. DevOpenHelper uses these when
 * Android opens the file: it creates the tables on a new file and rebuilds them whenever the
 * stored version differs. The three lists must stay in step: a DAO left out of registration has no
 * config in sessions, and one left out of createAllTables has no table.
 */
package ru.calrerel.audiolitera.database.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 31): knows all DAOs. Both the user and the catalogue database get
 * every table.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base class and to DevOpenHelper, which compares it with the version stored in
     * the file; raising it from 31 to 32 makes the next open run onUpgrade and empty every table.
     */
    public static final int SCHEMA_VERSION = 31;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each statement gets IF NOT EXISTS, so existing tables are left
        // alone; with false an existing table makes execSQL throw, and the tables after it are not
        // created.
        BookDao.createTable(db, ifNotExists);
        TagBookV2Dao.createTable(db, ifNotExists);
        TrackDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        JoinBannersWithBooksDao.createTable(db, ifNotExists);
        GenreDao.createTable(db, ifNotExists);
        SortedBookByPurchaseDao.createTable(db, ifNotExists);
        BannerDao.createTable(db, ifNotExists);
        DatabaseTimestampDao.createTable(db, ifNotExists);
        SortedBookByPlayTimeDao.createTable(db, ifNotExists);
        BookExtraDataDao.createTable(db, ifNotExists);
        PayDao.createTable(db, ifNotExists);
        WatchHistoryDao.createTable(db, ifNotExists);
        SortedBookByDateDao.createTable(db, ifNotExists);
        JoinGenresWithBannersDao.createTable(db, ifNotExists);
        CreatorNameDao.createTable(db, ifNotExists);
        CreatorDao.createTable(db, ifNotExists);
        JoinBooksWithGenresDao.createTable(db, ifNotExists);
        AudioDao.createTable(db, ifNotExists);
        AnalyticDao.createTable(db, ifNotExists);
        AudioExtraDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true a table missing from the file is skipped instead of throwing, so an
        // upgrade from a schema lacking some of these tables still drops the rest.
        BookDao.dropTable(db, ifExists);
        TagBookV2Dao.dropTable(db, ifExists);
        TrackDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        JoinBannersWithBooksDao.dropTable(db, ifExists);
        GenreDao.dropTable(db, ifExists);
        SortedBookByPurchaseDao.dropTable(db, ifExists);
        BannerDao.dropTable(db, ifExists);
        DatabaseTimestampDao.dropTable(db, ifExists);
        SortedBookByPlayTimeDao.dropTable(db, ifExists);
        BookExtraDataDao.dropTable(db, ifExists);
        PayDao.dropTable(db, ifExists);
        WatchHistoryDao.dropTable(db, ifExists);
        SortedBookByDateDao.dropTable(db, ifExists);
        JoinGenresWithBannersDao.dropTable(db, ifExists);
        CreatorNameDao.dropTable(db, ifExists);
        CreatorDao.dropTable(db, ifExists);
        JoinBooksWithGenresDao.dropTable(db, ifExists);
        AudioDao.dropTable(db, ifExists);
        AnalyticDao.dropTable(db, ifExists);
        AudioExtraDataDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform SQLiteDatabase in greenDAO's StandardDatabase so the Database-based
     * constructor below does the work.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call builds a DaoConfig for that class into daoConfigMap; sessions
        // created later only know DAOs registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookDao.class);
        registerDaoClass(TagBookV2Dao.class);
        registerDaoClass(TrackDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(JoinBannersWithBooksDao.class);
        registerDaoClass(GenreDao.class);
        registerDaoClass(SortedBookByPurchaseDao.class);
        registerDaoClass(BannerDao.class);
        registerDaoClass(DatabaseTimestampDao.class);
        registerDaoClass(SortedBookByPlayTimeDao.class);
        registerDaoClass(BookExtraDataDao.class);
        registerDaoClass(PayDao.class);
        registerDaoClass(WatchHistoryDao.class);
        registerDaoClass(SortedBookByDateDao.class);
        registerDaoClass(JoinGenresWithBannersDao.class);
        registerDaoClass(CreatorNameDao.class);
        registerDaoClass(CreatorDao.class);
        registerDaoClass(JoinBooksWithGenresDao.class);
        registerDaoClass(AudioDao.class);
        registerDaoClass(AnalyticDao.class);
        registerDaoClass(AudioExtraDataDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps loaded entities per key inside the returned session, so loading the
        // same key twice in it yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs on a file that has no schema yet, or right after onUpgrade dropped everything,
            // so creating without IF NOT EXISTS does not collide.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change loses all stored rows: every table is dropped, tolerating missing
            // ones, and then recreated empty by onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}

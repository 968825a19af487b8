/*
 * Carries user data across schema changes. For a greenDAO upgrade, migrate first copies each
 * listed entity's surviving columns into a TEMP table, then drops and recreates every table, then
 * copies the rows back and drops the TEMP tables. The TEMP tables are the only state shared
 * between these steps. The migrate*Table methods serve a separate path: each reads a legacy table
 * through a raw SQLiteDatabase and saves the rows as entities through Database.saveAll, which
 * writes into the current user session's database rather than into the db it read from.
 */
package ru.calrerel.audiolitera.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.DaoMaster;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.database.entities.Track;

public class MigrationHelper {
    private static MigrationHelper instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    /**
     * Copies every legacy PAY row into Pay entities. It does nothing when no PAY table exists in
     * db.
     */
    public void migratePayTable(SQLiteDatabase db) {
        String selectCount = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='PAY'";
        Cursor dbCount = db.rawQuery(selectCount, null);
        // The COUNT query always returns one row, 1 when the table exists and 0 when it does not.
        // moveToNext still guards against an empty cursor.
        boolean hasOld = dbCount.moveToNext() && dbCount.getInt(0) > 0;
        dbCount.close();
        if(hasOld) {
            String selectAll = "SELECT * FROM PAY";
            List<Pay> pays = new ArrayList<>();
            Cursor dbCursor = db.rawQuery(selectAll, null);
            try {
                while (dbCursor.moveToNext()) {
                    // getColumnIndex gives -1 for a column that an older schema lacks, and the
                    // ternaries below then fall back to defaults.
                    int createdIndex = dbCursor.getColumnIndex("CREATED");
                    int promoIndex = dbCursor.getColumnIndex("IS_PROMO");
                    int watchedIndex = dbCursor.getColumnIndex("IS_WATCHED");
                    // Column 0 of SELECT * is taken to be the row id.
                    Long id = dbCursor.getLong(0);
                    // A row without a CREATED column gets the current time. A row with IS_PROMO=1
                    // and no IS_WATCHED column gives promo true and watched false.
                    Long created = (createdIndex != -1) ? dbCursor.getLong(createdIndex) : System.currentTimeMillis();
                    Boolean promo = (promoIndex != -1) && (dbCursor.getInt(promoIndex) > 0);
                    Boolean watched = (watchedIndex != -1) && (dbCursor.getInt(watchedIndex) > 0);
                    pays.add(new Pay(id, new Date(created), promo, watched));
                }

            } finally {
                dbCursor.close();
            }
            // insertOrReplace means that running this again overwrites Pay rows with the same id
            // instead of failing.
            Database.saveAll(Pay.class, pays);
        }
    }

    /**
     * Only bookmarked legacy BOOK rows, those with a positive IS_BOOKMARK, are carried into
     * BookExtraData. The entity's second field is left null.
     */
    public void migrateBookTable(SQLiteDatabase db) {
        String selectCount = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='BOOK'";
        Cursor dbCount = db.rawQuery(selectCount, null);
        boolean hasOld = dbCount.moveToNext() && dbCount.getInt(0) > 0;
        dbCount.close();
        if(hasOld) {
            String selectAll = "SELECT * FROM BOOK WHERE IS_BOOKMARK > 0";
            List<BookExtraData> books = new ArrayList<>();
            Cursor dbCursor = db.rawQuery(selectAll, null);
            try {
                while (dbCursor.moveToNext()) {
                    Long id = dbCursor.getLong(0);
                    Boolean bookmark = (dbCursor.getInt(dbCursor.getColumnIndex("IS_BOOKMARK")) > 0);
                    books.add(new BookExtraData(id, null, bookmark));
                }

            } finally {
                dbCursor.close();
            }
            Database.saveAll(BookExtraData.class, books);
        }
    }

    /**
     * Builds AudioExtraData from legacy AUDIO rows that are downloaded or have a nonzero playback
     * position. Each row takes its book and genre ids from the joined tables.
     */
    public void migrateAudioTable(SQLiteDatabase db) {
        String selectCount = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='AUDIO'";
        Cursor dbCount = db.rawQuery(selectCount, null);
        boolean hasOld = dbCount.moveToNext() && dbCount.getInt(0) > 0;
        dbCount.close();
        if(hasOld) {
            // The inner joins drop any audio row whose BOOK or GENRE row is missing. The ':'
            // literals only separate the three tables' column groups in the result.
            String selectAll = "SELECT A.*, ':', G.*, ':', B.* FROM AUDIO AS A INNER JOIN BOOK B ON B._ID = A.BOOK_ID INNER JOIN GENRE AS G ON G._ID = B.GENRE_ID WHERE A.IS_DOWNLOADED > 0 OR AUDIO_POSITION <> 0";

            List<AudioExtraData> audiozapi = new ArrayList<>();
            Cursor dbCursor = db.rawQuery(selectAll, null);
            try {
                while (dbCursor.moveToNext()) {
                    int localIndex = dbCursor.getColumnIndex("LOCAL_AUDIO_VERSION");
                    int storageIndex = dbCursor.getColumnIndex("STORAGE_TYPE");
                    int positionIndex = dbCursor.getColumnIndex("AUDIO_POSITION");
                    int downloadedIndex = dbCursor.getColumnIndex("IS_DOWNLOADED");
                    // Column 0 is the first column of A, read as the audio id.
                    Long id = dbCursor.getLong(0);
                    Long bookId = dbCursor.getLong(dbCursor.getColumnIndex("BOOK_ID"));
                    Long genreId = dbCursor.getLong(dbCursor.getColumnIndex("GENRE_ID"));
                    Integer type = dbCursor.getInt(dbCursor.getColumnIndex("TYPE"));
                    // Defaults for columns missing in old schemas are local version -1, storage
                    // type 0, position 0 and downloaded false.
                    Integer localAudioVersion = (localIndex != -1) ? dbCursor.getInt(localIndex) : -1;
                    Integer storageType = (storageIndex != -1) ? dbCursor.getInt(storageIndex) : 0;
                    Integer position = (positionIndex != -1) ? dbCursor.getInt(positionIndex) : 0;
                    Boolean downloaded = (downloadedIndex != -1) && (dbCursor.getInt(downloadedIndex) > 0);
                    audiozapi.add(new AudioExtraData(id, bookId, genreId, type, position, localAudioVersion, downloaded, storageType, null));
                }

            } finally {
                dbCursor.close();
            }
            Database.saveAll(AudioExtraData.class, audiozapi);
        }
    }

    /**
     * Copies every legacy TRACK row as a Track, keeping its id, AUDIO_ID and POSITION.
     */
    public void migrateTrackTable(SQLiteDatabase db) {
        String selectCount = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='TRACK'";
        Cursor dbCount = db.rawQuery(selectCount, null);
        boolean hasOld = dbCount.moveToNext() && dbCount.getInt(0) > 0;
        dbCount.close();
        if(hasOld) {
            String selectAll = "SELECT * FROM TRACK";
            List<Track> tracks = new ArrayList<>();
            Cursor dbCursor = db.rawQuery(selectAll, null);
            try {

                while (dbCursor.moveToNext()) {
                    Long id = dbCursor.getLong(0);
                    Long audioId = dbCursor.getLong(dbCursor.getColumnIndex("AUDIO_ID"));
                    int position = dbCursor.getInt(dbCursor.getColumnIndex("POSITION"));
                    tracks.add(new Track(id, audioId, position));
                }

            } finally {

                dbCursor.close();
            }
            Database.saveAll(Track.class, tracks);
        }
    }

    /**
     * Runs the four legacy copies in a fixed order: pay, book, audio, track. Each one is skipped
     * on its own when its source table is absent.
     */
    public void migrateAllTables(SQLiteDatabase db) {
        migratePayTable(db);
        migrateBookTable(db);
        migrateAudioTable(db);
        migrateTrackTable(db);
    }

    /**
     * The steps must run in this order, because the TEMP copies are the only data that outlives
     * the drop. oldVersion, newVersion and context are not used here.
     */
    public void migrate(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion, Context context, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        copyColumnsToTemp(db, daoClasses);
        // The true flag makes the drop tolerate tables that do not exist. The false flag on create
        // runs without IF NOT EXISTS, which the drop has just made unnecessary.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        restoreColumnsFromTemp(db, daoClasses);
    }

    /**
     * 把table的数据复制到临时表
     */
    private void copyColumnsToTemp(org.greenrobot.greendao.database.Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Builds one TEMP table per DAO, holding only the columns that exist both in the entity's
        // properties and in the current table.
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename + "_TEMP";

            ArrayList<String> properties = new ArrayList<>();

            StringBuilder createTableStringBuilder = new StringBuilder();

            createTableStringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tempTableName).append(" (");

            String comma = "";
            boolean isEmpty = true;
            for (int j = 0; j < daoConfig.properties.length; j++) {

                String columnName = daoConfig.properties[j].columnName;

                // This keeps the intersection of columns. For example, with entity properties _id,
                // NAME and NEW_COL and an old table holding _id and NAME, the TEMP table gets _id
                // INTEGER PRIMARY KEY and NAME TEXT.
                if (getColumnNames(db, tableName).contains(columnName)) {
                    properties.add(columnName);

                    String type = null;

                    try {
                        // sqlTypeOf maps the property's Java type to a SQLite column type. It
                        // throws for any type it does not list, and that exception is caught and
                        // ignored here.
                        type = sqlTypeOf(daoConfig.properties[j].type);
                    } catch (Exception exception) {

                    }

                    createTableStringBuilder.append(comma).append(columnName).append(" ").append(type);

                    if (daoConfig.properties[j].primaryKey) {
                        createTableStringBuilder.append(" PRIMARY KEY");
                    }

                    isEmpty = false;
                    comma = ",";
                }
            }
            // When nothing matched, for example because the table did not exist and getColumnNames
            // returned an empty list, no TEMP table is created and no rows are copied for this
            // DAO.
            if (!isEmpty) {
                createTableStringBuilder.append(");");
                db.execSQL(createTableStringBuilder.toString());

                // Copies the matched columns by name, so their order in the old table does not
                // matter.
                String insertTableStringBuilder = "INSERT INTO " + tempTableName + " (" +
                        TextUtils.join(",", properties) + ") SELECT " +
                        TextUtils.join(",", properties) + " FROM " + tableName + ";";
                db.execSQL(insertTableStringBuilder);
            }
        }
    }

    /**
     * Date maps to INTEGER because greenDAO stores dates as epoch milliseconds. For an unlisted
     * class, the failure is reported to Crashlytics before it is thrown.
     */
    private String sqlTypeOf(Class<?> aClass) throws Exception {
        if (aClass.equals(String.class))
            return "TEXT";
        else if (aClass.equals(Long.class) || aClass.equals(Integer.class) || aClass.equals(long.class) || aClass.equals(int.class) || aClass.equals(Date.class))
            return "INTEGER";
        else if (aClass.equals(Boolean.class) || aClass.equals(boolean.class))
            return "BOOLEAN";
        else if (aClass.equals(Double.class) || aClass.equals(double.class))
            return "REAL";
        else {
            Exception ex = new Exception("MIGRATION HELPER - CLASS DOESN'T MATCH WITH THE CURRENT PARAMETERS".concat(" - Class: ").concat(aClass.toString()));
            Crashlytics.logException(ex);
            throw ex;
        }
    }

    /**
     * 把临时表替换到原始表，并且刪除臨時錶
     */
    private void restoreColumnsFromTemp(org.greenrobot.greendao.database.Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Runs after the tables are recreated. The rows come back through the columns that the
        // TEMP table and the entity share, and columns new to the entity are left to their
        // defaults or null.
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename + "_TEMP";

            ArrayList<String> properties = new ArrayList<>();

            boolean isEmpty = true;
            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;

                // The column set is read from the TEMP table. A DAO whose TEMP table was never
                // created yields no columns here and is skipped.
                if (getColumnNames(db, tempTableName).contains(columnName)) {
                    properties.add(columnName);
                    isEmpty = false;
                }
            }
            if (!isEmpty) {
                String insertTableStringBuilder = "INSERT INTO " + tableName + " (" +
                        TextUtils.join(",", properties) + ") SELECT " +
                        TextUtils.join(",", properties) + " FROM " + tempTableName + ";";

                String dropTableStringBuilder = "DROP TABLE " + tempTableName;

                // The TEMP table is dropped only after its rows have been inserted. It is dropped
                // only when columns matched.
                db.execSQL(insertTableStringBuilder);

                db.execSQL(dropTableStringBuilder);
            }
        }
    }

    /**
     * 獲取表格的列名
     */
    private static List<String> getColumnNames(org.greenrobot.greendao.database.Database db, String tableName) {
        List<String> columnNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps the query cheap, and the cursor reports column names even when the
            // table has no rows.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 1", null);
            if (null != cursor) {
                columnNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return columnNames;
    }

}

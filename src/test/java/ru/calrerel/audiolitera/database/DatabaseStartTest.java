/*
 * Exercises DatabaseManager's start under Robolectric. Each test first waits for the application's
 * own start through Db.awaitInit. Most tests then close the databases, reshape the files or the
 * stored assets version, and call Db.start to open them again as a relaunch would. The catalogue
 * file is named after the package, while user state lives in user_data.db. The tests check that
 * catalogue rows come and go with version.txt while purchases, positions, bookmarks and places
 * stay in the user file.
 */
package ru.calrerel.audiolitera.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Date;
import java.util.List;

import ru.calrerel.audiolitera.AudioLiteraApplication;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.DatabaseTimestamp;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's start: both databases, the bundled catalogue, the user-schema upgrade, the legacy migration. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {

    /**
     * Both paths sit in the app's databases directory; the tests open these files directly with
     * SQLiteDatabase only after Db.close, when the manager no longer holds them.
     */
    private final String catalogue = Db.path(Db.app().getPackageName());
    private final String user = Db.path("user_data.db");

    @After
    public void closeDatabases() {
        // Runs after every test, failed ones too; Db.close acts only when the manager's handles
        // are this test app's two files, since the singleton manager may still hold an earlier
        // app's.
        Db.close();
    }

    /**
     * trim drops a trailing newline that parseInt would reject; any non-numeric content throws
     * NumberFormatException.
     */
    private static int versionTxt() {
        return Integer.parseInt(PriceFormatter.readAssetText("version.txt", Db.app()).trim());
    }

    /**
     * A freshly installed bundled catalogue has schema version 31 and exactly one
     * DatabaseTimestamp row holding -1. Its stored assets version equals version.txt, which the
     * next start compares to decide whether to keep the catalogue.
     */
    private static void assertBundledCatalogue() {
        DatabaseManager dm = DatabaseManager.getInstance();
        assertEquals(31, dm.getDumpDatabase().getVersion());
        List<DatabaseTimestamp> checkpoint = DaoFacade.loadAll(DatabaseTimestamp.class);
        assertEquals(1, checkpoint.size());
        assertEquals(Long.valueOf(-1), checkpoint.get(0).getTimestamp());
        assertEquals(Integer.valueOf(versionTxt()), AppPreferences.getAssetsVersion());
    }

    @Test
    public void applicationStartOpensBothDatabasesAndInstallsTheBundledCatalogue() {
        assertTrue(Db.app() instanceof AudioLiteraApplication);
        assertTrue(Db.awaitInit());

        assertBundledCatalogue();
        SQLiteDatabase userDb = (SQLiteDatabase) DatabaseManager.getInstance().getUserSession().getDatabase().getRawDatabase();
        assertEquals(31, userDb.getVersion());
        // Database reads the user file, which holds no timestamp row: the update checkpoint
        // belongs only to the catalogue read through DaoFacade.
        assertTrue(Database.loadAll(DatabaseTimestamp.class).isEmpty());
    }

    @Test
    public void catalogueIsKeptWhileVersionTxtIsTheSameAndReplacedWhenItDiffers() {
        assertTrue(Db.awaitInit());
        // Makes the catalogue look updated: checkpoint 500 and a book with id 1, which the bundled
        // catalogue lacks, as the later assertNull shows; the purchase goes to the user file.
        DaoFacade.save(DatabaseTimestamp.class, new DatabaseTimestamp(500L));
        DaoFacade.save(Book.class, new Book(1L, 1L, "Updated", null, null, null, 1, null, null, null, null, null, false, false, false, null, null));
        Database.save(Pay.class, new Pay(1L, new Date(1000), false, false));

        Db.close();
        // The stored assets version still equals version.txt, so this start keeps the updated
        // catalogue.
        assertTrue(Db.start());
        assertNotNull("a relaunch must keep the updated catalogue", DaoFacade.loadById(Book.class, 1L));

        Db.close();
        AppPreferences.setAssetsVersion(versionTxt() - 1); // installed from an older version.txt
        // One below version.txt makes the start replace the catalogue: book 1 is gone, the
        // checkpoint is back to -1 and the stored version is rewritten.
        assertTrue(Db.start());
        assertNull(DaoFacade.loadById(Book.class, 1L));
        assertBundledCatalogue();
        assertNotNull("purchases live in the user database", Database.loadById(Pay.class, 1L));
    }

    @Test
    public void userSchemaUpgradeKeepsPurchases() {
        assertTrue(Db.awaitInit());
        Db.close();
        // PAY is rebuilt in an older three-column layout and the version is set to 30, so the next
        // start must upgrade the schema to 31.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(user, null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE PAY");
        old.execSQL("CREATE TABLE PAY (_id INTEGER PRIMARY KEY, CREATED INTEGER, IS_PROMO INTEGER)");
        old.execSQL("INSERT INTO PAY VALUES (7, 1000, 1), (8, 2000, 0)");
        // Gives the upgrade an AUDIO_EXTRA_DATA row whose position 1234 and download date 3000
        // must come through intact.
        old.execSQL("INSERT INTO AUDIO_EXTRA_DATA (_id, BOOK_ID, GENRE_ID, GENRE_TYPE, AUDIO_POSITION, IS_DOWNLOADED, STORAGE_TYPE, DOWNLOAD_DATE) VALUES (70, 7, 1, 0, 1234, 1, 1, 3000)");
        old.setVersion(30);
        old.close();

        assertTrue(Db.start());

        // Row 8, created at 2000, comes before row 7, created at 1000.
        List<Pay> pays = Db.list(Db.run(DatabaseManager.getInstance().createLoadBatch().createBookQuery().queryPayHistory())[0]);
        assertEquals(2, pays.size());
        // A pay row's key is its book id, so _id 8 reads back through getBookId.
        assertEquals(Long.valueOf(8), pays.get(0).getBookId());
        Pay pay = pays.get(1);
        assertEquals(Long.valueOf(7), pay.getBookId());
        assertEquals(1000, pay.getCreated().getTime());
        assertTrue(pay.getIsPromo());
        AudioExtraData saved = Database.loadById(AudioExtraData.class, 70L);
        assertEquals(1234, saved.getAudioPosition());
        assertEquals(3000, saved.getDownloadDate().getTime());
        assertTrue("every column type is known to the upgrade", ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void everyListenerHearsOfTheStartWhenAnEarlierOneLeavesOnIt() {
        assertTrue(Db.awaitInit());
        Db.close();
        DatabaseManager dm = DatabaseManager.getInstance();
        boolean[] told = {false};
        // Removes itself from inside its own callback, changing the manager's listener collection
        // while the manager is still telling the listeners in turn.
        DatabaseManager.InitListener leaving = new DatabaseManager.InitListener() {
            @Override
            public void onInitialized(boolean success) {
                dm.removeListener(this);
            }
        };
        DatabaseManager.InitListener staying = success -> told[0] = success;
        // The earlier start has finished, so both listeners are told at once on adding; the flag
        // is reset so that only the relaunch can set it again.
        dm.addListener(leaving);
        dm.addListener(staying);
        told[0] = false; // told at once of the earlier start
        try {
            assertTrue(Db.start());
            assertTrue(told[0]);
        } finally {
            // Removed in finally because the singleton manager outlives this test and would keep
            // telling both listeners in later ones.
            dm.removeListener(leaving);
            dm.removeListener(staying);
        }
    }

    @Test
    public void legacySingleDatabaseHandsItsUserStateToTheUserDatabase() {
        assertTrue(Db.awaitInit());
        Db.close();
        // The catalogue file becomes a version-30 single database that also holds user state:
        // bookmarks on BOOK, download and position fields on AUDIO, and the PAY and TRACK tables.
        assertTrue(new File(catalogue).delete());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(catalogue, null);
        old.execSQL("CREATE TABLE GENRE (_id INTEGER PRIMARY KEY, TYPE INTEGER, TITLE TEXT)");
        old.execSQL("CREATE TABLE BOOK (_id INTEGER PRIMARY KEY, GENRE_ID INTEGER, TITLE TEXT, IS_BOOKMARK INTEGER)");
        old.execSQL("CREATE TABLE AUDIO (_id INTEGER PRIMARY KEY, BOOK_ID INTEGER, TITLE TEXT, IS_DOWNLOADED INTEGER, AUDIO_POSITION INTEGER, LOCAL_AUDIO_VERSION INTEGER, STORAGE_TYPE INTEGER)");
        old.execSQL("CREATE TABLE PAY (_id INTEGER PRIMARY KEY, CREATED INTEGER, IS_PROMO INTEGER, IS_WATCHED INTEGER)");
        old.execSQL("CREATE TABLE TRACK (_id INTEGER PRIMARY KEY, AUDIO_ID INTEGER, POSITION INTEGER)");
        old.execSQL("INSERT INTO GENRE VALUES (3, 4, 'g')");
        old.execSQL("INSERT INTO BOOK VALUES (10, 3, 'marked', 1), (11, 3, 'plain', 0)");
        old.execSQL("INSERT INTO AUDIO VALUES (100, 10, 'a', 1, 0, 2, 1), (101, 11, 'b', 0, 5000, 1, 0), (102, 11, 'c', 0, 0, 1, 0)");
        old.execSQL("INSERT INTO PAY VALUES (10, 1000, 1, 1)");
        old.execSQL("INSERT INTO TRACK VALUES (1, 101, 42)");
        old.setVersion(30);
        old.close();
        // The lower stored version means this start must both hand the user state over and install
        // the bundled catalogue.
        AppPreferences.setAssetsVersion(versionTxt() - 1);

        assertTrue(Db.start());

        Pay pay = Database.loadById(Pay.class, 10L);
        assertEquals(1000, pay.getCreated().getTime());
        assertTrue(pay.getIsPromo() && pay.getIsWatched());
        // Only book 10 has IS_BOOKMARK 1, so exactly one BookExtraData row, with id 10, is
        // expected.
        List<BookExtraData> marks = Database.loadAll(BookExtraData.class);
        assertEquals(1, marks.size());
        assertEquals(Long.valueOf(10), marks.get(0).getId());
        assertTrue(marks.get(0).getIsBookmark());
        // Audio 100 is downloaded, so its row keeps book 10 and takes genre 3 and type 4 through
        // BOOK.GENRE_ID 3 and the GENRE row (3, 4, 'g').
        AudioExtraData downloaded = Database.loadById(AudioExtraData.class, 100L);
        assertEquals(10, downloaded.getBookId());
        assertEquals(3, downloaded.genreId);
        assertEquals(4, downloaded.genreType);
        assertTrue(downloaded.getIsDownloaded());
        assertEquals(Integer.valueOf(2), downloaded.getLocalAudioVersion());
        // Audio 101 is kept for its position 5000; audio 102, neither downloaded nor started, gets
        // no row.
        assertEquals(5000, Database.loadById(AudioExtraData.class, 101L).getAudioPosition());
        assertNull(Database.loadById(AudioExtraData.class, 102L));
        Track track = Database.loadById(Track.class, 1L);
        assertEquals(Long.valueOf(101), track.getAudioId());
        assertEquals(42, track.getPosition());
        assertBundledCatalogue();
    }
}

/*
 * Checks the catalogue and user-data queries. Each test builds LoadBatch chains from
 * DatabaseManager, runs them through Db.run or the callback path of loadAsync, and compares the
 * ids or titles that come back. Setup saves three genres, eight books and eight audios, and some
 * of these rows must be left out of results: book 4 is deleted, book 6 sits in the dynamic genre
 * 9, and one genre's list must not take in other genres' books. Each test adds the extra rows it
 * needs, and close shuts the database after every test.
 */
package ru.calrerel.audiolitera.database;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.database.entities.SortedBookByDate;
import ru.calrerel.audiolitera.database.entities.SortedBookByPlayTime;
import ru.calrerel.audiolitera.database.entities.SortedBookByPurchase;
import ru.calrerel.audiolitera.database.entities.Tag;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.database.entities.WatchHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The queries the screens rest on, called as the screens call them, on rows inserted here. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {

    /**
     * DELETED_BOOK is saved with its deleted flag set, and DYNAMIC is the genre of type
     * TYPE_DYNAMIC.
     */
    private static final long FICTION = 1, OTHER = 2, DYNAMIC = 9, DELETED_BOOK = 4;

    @Before
    public void startAndFillCatalogue() {
        assertTrue(Db.awaitInit());
        DaoFacade.saveAll(Genre.class, Arrays.asList(
                new Genre(FICTION, Genre.TYPE_DEFAULT, "Fiction", null, null, null, false, 1, null, null),
                new Genre(OTHER, Genre.TYPE_DEFAULT, "Other", null, null, null, false, 2, null, null),
                new Genre(DYNAMIC, Genre.TYPE_DYNAMIC, "Html", null, null, null, false, 3, null, null)));
        // Tags are semicolon-ended lists. Book 5's "outer space" and book 3's "spaceship" contain
        // "space" but are not the tag space.
        DaoFacade.saveAll(Book.class, Arrays.asList(
                book(1, FICTION, "Beta", "space; war;", false),
                book(2, FICTION, "Alpha", "drama; space;", false),
                book(3, FICTION, "Gamma", "spaceship;", false),
                book(DELETED_BOOK, FICTION, "Alpaca", "space;", true),
                book(5, OTHER, "Delta", "outer space;", false),
                book(6, DYNAMIC, "Alpha html", null, false),
                book(7, OTHER, "Alpenglow", null, false),
                book(8, OTHER, "Scalpel", null, false)));
        // The second number of each audio() call is its book. Book 1's two audios both have titles
        // starting with "Alpine".
        DaoFacade.saveAll(Audio.class, Arrays.asList(
                audio(10, 1, "Alpine chapter"), audio(11, 1, "Alpine II"), audio(20, 2, "One"), audio(30, 3, "Intro"),
                audio(40, DELETED_BOOK, "One"), audio(60, 6, "One"), audio(70, 7, "One"), audio(80, 8, "One")));
    }

    @After
    public void close() {
        Db.close();
    }

    private static Book book(long id, long genre, String title, String tags, boolean deleted) {
        return new Book(id, genre, title, tags, null, null, (int) id, null, null, null, null, null, false, deleted, false, null, null);
    }

    private static Audio audio(long id, long book, String title) {
        // The eighth argument repeats the id. The chapter-order test expects a lower value there
        // to list first.
        return new Audio(id, id, title, 1, 0L, 0L, 0, (int) id, false, false, book);
    }

    private static LoadBatch batch() {
        return DatabaseManager.getInstance().createLoadBatch();
    }

    private static List<Long> ids(Object books) {
        List<Long> ids = new ArrayList<>();
        // Book rows yield their id. Anything else is taken as AudioExtraData, which the downloads
        // query returns, and yields its book id.
        for (Object b : (List<?>) books) ids.add(b instanceof Book ? ((Book) b).getId() : ((AudioExtraData) b).getBookId());
        return ids;
    }

    @Test
    public void genreBooksFollowEachSortAndLeaveOutDeletedAndOtherGenres() {
        long[][] orders = {{3, 1, 2}, {2, 3, 1}, {1, 3, 2}}; // by date, play time, purchases
        for (int sort = 0; sort < 3; sort++) {
            List<Object> rows = new ArrayList<>();
            // Rows go in from the last place to the first, each with index i + 1, so the result
            // order must come from the index and not from insertion order: for dates, book 2 gets
            // 3, book 1 gets 2 and book 3 gets 1.
            for (int i = orders[sort].length - 1; i >= 0; i--) rows.add(sorted(sort, orders[sort][i], FICTION, i + 1));
            // The deleted book and the other genre's book take index 0, which would lead every
            // list if they were not filtered out.
            rows.add(sorted(sort, DELETED_BOOK, FICTION, 0));
            rows.add(sorted(sort, 5, OTHER, 0));
            for (Object row : rows) DaoFacade.save(row.getClass(), row);
        }
        Genre genre = DaoFacade.loadById(Genre.class, FICTION);
        // Sort 3 is by title: Alpha (2), Beta (1), Gamma (3). Alpaca is deleted.
        long[][] expected = {orders[0], orders[1], orders[2], {2, 1, 3}}; // sort 3: by title
        for (int sort = 0; sort < 4; sort++) {
            Object[] results = Db.run(batch().createBookQuery().queryBooksByGenreSort(genre, sort));
            List<Long> want = new ArrayList<>();
            for (long id : expected[sort]) want.add(id);
            assertEquals("sort " + sort, want, ids(results[0]));
        }
    }

    private static Object sorted(int sort, long book, long genre, int index) {
        // Sort 0 maps to dates, 1 to play time and any other value to purchases.
        switch (sort) {
            case 0: return new SortedBookByDate(null, book, genre, index);
            case 1: return new SortedBookByPlayTime(null, book, genre, index);
            default: return new SortedBookByPurchase(null, book, genre, index);
        }
    }

    @Test
    public void bookPageShowsItsFirstChaptersInOrder() {
        // Its ordering value is 1, below 10 and 11, so this prologue, saved after the others, must
        // list first.
        DaoFacade.save(Audio.class, new Audio(12L, 12L, "Prologue", 1, 0L, 0L, 0, 1, false, false, 1L));
        Book book = DaoFacade.loadById(Book.class, 1L);
        for (boolean canAccess : new boolean[]{false, true}) { // as BookPlaylistFragment asks, with and without access
            // The limit of 3 equals book 1's chapter count here, so both access modes must return
            // the same three.
            List<Audio> audios = Db.list(Db.run(batch().createAudioQuery().queryAudiosByBookLimit(book, canAccess, 3))[0]);
            List<Long> ids = new ArrayList<>();
            for (Audio audio : audios) ids.add(audio.getId());
            assertEquals(Arrays.asList(12L, 10L, 11L), ids);
            assertFalse("a saved chapter is not an unsaved one", audios.get(0).equals(new Audio()));
        }
    }

    @Test
    public void tagPageListsBooksCarryingTheWholeTag() {
        // Only books 1 and 2 carry the whole tag space; book 4 has it but is deleted.
        Object[] results = Db.run(batch().createBookQuery().queryBooksByTag("space"));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), new TreeSet<>(ids(results[0])));
    }

    @Test
    public void creatorPageListsEachOfTheirBooksOnce() {
        DaoFacade.saveAll(Creator.class, Arrays.asList(
                new Creator(null, 0, "Ivanov", 1L, null),
                new Creator(null, 1, "Ivanov", 1L, null), // reads their own book
                new Creator(null, 1, "Ivanov", 2L, null),
                new Creator(null, 0, "Ivanov", DELETED_BOOK, null),
                new Creator(null, 0, "Petrov", 3L, null)));
        // Id 1 is taken to be the first row saved above, Ivanov's row for book 1.
        Creator creator = DaoFacade.loadById(Creator.class, 1L);

        Object[] results = Db.run(batch().createBookQuery().queryBooksByCreator(creator));
        List<Long> books = ids(results[0]);
        books.sort(null);
        // Two Ivanov rows point at book 1 and one at deleted book 4, yet the list holds books 1
        // and 2 once each. The creator's count must match that size.
        assertEquals(Arrays.asList(1L, 2L), books);
        assertEquals(books.size(), creator.getBookCount());
    }

    @Test
    public void searchShowsThreeOfEachKindAndCountsTheRest() {
        // Four distinct names match "alp": Alpin (on two rows), Kalpov, Valpy and Alper. Alpha
        // Publishing, of type 2, is not expected among them.
        DaoFacade.saveAll(Creator.class, Arrays.asList(
                new Creator(null, 0, "Alpin", 1L, null), new Creator(null, 1, "Alpin", 2L, null),
                new Creator(null, 1, "Kalpov", 3L, null), new Creator(null, 0, "Valpy", 5L, null),
                new Creator(null, 0, "Alper", 7L, null), new Creator(null, 2, "Alpha Publishing", 2L, null)));
        // Tags matching "alp": alpine on books 1 and 2, and alps, scalpel and palpable on one book
        // each. war does not match.
        DaoFacade.saveAll(Tag.class, Arrays.asList(new Tag(1L, "alpine"), new Tag(2L, "alps"),
                new Tag(3L, "scalpel"), new Tag(4L, "palpable"), new Tag(5L, "war")));
        DaoFacade.saveAll(TagBookV2.class, Arrays.asList(new TagBookV2(null, 1L, 1L), new TagBookV2(null, 1L, 2L),
                new TagBookV2(null, 2L, 1L), new TagBookV2(null, 3L, 8L), new TagBookV2(null, 4L, 3L), new TagBookV2(null, 5L, 3L)));

        for (boolean expanded : new boolean[]{false, true}) {
            String query = "alp";
            // !expanded is the limit flag: collapsed shows three of each kind, expanded shows all
            // four. Results come back in call order: books, creators, tags, then the three counts.
            Object[] r = Db.run(batch().createBookQuery()   // as SearchFragment.search builds it
                    .queryBooksByTitle(query, !expanded).createCreatorQuery().searchCreatorsByName(query, !expanded).createTagQuery()
                    .searchTags(query, !expanded).createBookQuery().countBooksByTitle(query).createCreatorQuery().countCreatorsByName(query)
                    .createTagQuery().countTagsMatching(query)
                    .addFiltered(TagBookV2.class, list -> {
                        // The filter reads each TagBookV2's book count and returns an empty list.
                        // The assertions read only r[0] to r[5].
                        for (Object tag : list) ((TagBookV2) tag).getBookCount();
                        return new ArrayList<>();
                    }));
            int shown = expanded ? 4 : 3;
            List<Long> books = ids(r[0]);
            assertEquals(shown, books.size());
            // Title matches are books 1, 2, 7 and 8. Book 1 matches only through its audios'
            // Alpine titles, while Alpaca is deleted and Alpha html is in the dynamic genre.
            assertTrue(Arrays.asList(1L, 2L, 7L, 8L).containsAll(books));
            assertEquals(shown, ((List<?>) r[1]).size());
            for (Object c : (List<?>) r[1]) assertTrue(Arrays.asList("Alpin", "Kalpov", "Valpy", "Alper").contains(((Creator) c).getName()));
            Map<String, Long> tags = new HashMap<>();
            for (Object t : (List<?>) r[2]) tags.put(((TagBookV2) t).getTag().getName(), ((TagBookV2) t).getBookCount());
            assertEquals(shown, tags.size());
            if (expanded) {
                Map<String, Long> all = new HashMap<>();
                all.put("alpine", 2L); all.put("alps", 1L); all.put("scalpel", 1L); all.put("palpable", 1L);
                // Expanded, every matching tag shows with its book count, with alpine on two
                // books.
                assertEquals(all, tags);
            }
            // each count is what the "more" row offers beyond the three shown
            assertEquals(Arrays.asList(1L), r[3]);
            assertEquals(Arrays.asList(1L), r[4]);
            assertEquals(Arrays.asList(1L), r[5]);
        }
    }

    @Test
    public void bookmarksPurchasesDownloadsAndHistoryComeFromTheUserDatabase() {
        BookExtraData mark = BookExtraData.createIfNotExists(DaoFacade.loadById(Book.class, 1L)); // as BookActionHandler does
        mark.setIsBookmark(true);
        Database.save(BookExtraData.class, mark);
        // Book 2's extra data exists but is not a bookmark, so the bookmarks list must hold book 1
        // alone.
        BookExtraData.createIfNotExists(DaoFacade.loadById(Book.class, 2L));
        Database.save(Track.class, new Track(null, 20L, 42));
        Database.save(Pay.class, new Pay(2L, new Date(1000), false, false));
        // The third argument is the promo flag, as the IS_PROMO query below shows for book 1. Pay
        // history lists the newer purchase, book 1, first.
        Database.save(Pay.class, new Pay(1L, new Date(2000), true, false));
        download(10, 1000);
        download(11, 1500);
        download(20, 3000);
        download(60, 4000); // a dynamic genre's page, not a book
        // Audio 30's extra data exists but is not marked downloaded, so book 3 stays out of the
        // downloads list.
        AudioExtraData.createIfNotExists(DaoFacade.loadById(Audio.class, 30L));
        Database.save(WatchHistory.class, new WatchHistory(null, 3L));
        // History is saved for book 3, then book 1, and read back newest first: Beta, then Gamma.
        Database.save(WatchHistory.class, new WatchHistory(null, 1L));

        // marks[0] holds the tracks and marks[1] the bookmarks, in the order the queries were
        // added.
        List[] marks = loadAsync(batch().createTrackQuery().loadTracks().createBookQuery().queryBookmarks()); // BookmarksFragment
        List<Track> tracks = marks[0];
        assertEquals(1, tracks.size());
        assertEquals("One", tracks.get(0).getAudio().getTitle());
        List<BookExtraData> books = marks[1];
        assertEquals(1, books.size());
        assertEquals("Beta", books.get(0).getBook().getTitle());

        List<Pay> pays = Db.list(Db.run(batch().createBookQuery().queryPayHistory())[0]);
        assertEquals(Arrays.asList("Beta", "Alpha"), Arrays.asList(pays.get(0).getBook().getTitle(), pays.get(1).getBook().getTitle()));
        assertEquals(Long.valueOf(1), Database.queryRawList(Pay.class, "WHERE T.IS_PROMO = ?", "1").get(0).getBookId());

        Object[] saved = Db.run(batch().createBookQuery().queryDownloadedBooks());
        // Book 1 shows once though two of its audios are downloaded. Book 2's download at 3000 is
        // later than book 1's latest at 1500, so book 2 leads, and book 6 is left out.
        assertEquals(Arrays.asList(2L, 1L), ids(saved[0]));
        // The second row, book 1's, arrives with its Book attached.
        assertNotNull(((AudioExtraData) Db.list(saved[0]).get(1)).getBook());

        List<WatchHistory> history = Db.list(Db.run(batch().createWatchHistoryQuery().loadWatchHistory())[0]);
        assertEquals(Arrays.asList("Beta", "Gamma"), Arrays.asList(history.get(0).getBook().getTitle(), history.get(1).getBook().getTitle()));
    }

    private static void download(long audioId, long when) { // as AudioDownloadManager's onDownloadComplete
        AudioExtraData data = DaoFacade.loadById(Audio.class, audioId).getExtendData();
        data.setIsDownloaded(true);
        data.setDownloadDate(new Date(when));
        Database.save(AudioExtraData.class, data);
    }

    /** The screens' way: load with a callback, results delivered on the main thread. */
    private static List[] loadAsync(LoadBatch batch) {
        List[][] delivered = {null};
        batch.load(new DatabaseCallback() {
            @Override
            public void onLoaded(List[] results) {
                delivered[0] = results;
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        // The callback arrives through the main looper, so the loop idles it and yields so
        // background work can run, for up to 10 s.
        while (delivered[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("load() delivered no results", delivered[0]);
        return delivered[0];
    }
}

/*
 * Pulls the catalogue from the server through ApiClient and writes it into the local greenDAO
 * database. The order is genres first, then books changed since the stored checkpoint (with their
 * tags, creators and audio), then banners and their links. BooksUpdateTask runs that chain off the
 * main thread. Only if every step succeeds does it queue audio downloads and save the server
 * checkpoint; then, unless cancelled, every registered UpdateListener gets the fetched books, or
 * an empty list on failure. RubricSortUpdater refreshes one genre's three book orderings and
 * notifies the same listeners with an empty list.
 */
package ru.calrerel.audiolitera.database;

import android.os.AsyncTask;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.calrerel.audiolitera.AudioLiteraApplication;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.CreatorName;
import ru.calrerel.audiolitera.database.entities.DatabaseTimestamp;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.JoinBannersWithBooks;
import ru.calrerel.audiolitera.database.entities.JoinBooksWithGenres;
import ru.calrerel.audiolitera.database.entities.JoinGenresWithBanners;
import ru.calrerel.audiolitera.database.entities.SortedBookByDate;
import ru.calrerel.audiolitera.database.entities.SortedBookByDateDao;
import ru.calrerel.audiolitera.database.entities.SortedBookByPlayTime;
import ru.calrerel.audiolitera.database.entities.SortedBookByPlayTimeDao;
import ru.calrerel.audiolitera.database.entities.SortedBookByPurchase;
import ru.calrerel.audiolitera.database.entities.SortedBookByPurchaseDao;
import ru.calrerel.audiolitera.database.entities.Tag;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.database.lists.AudioList;
import ru.calrerel.audiolitera.database.lists.BookList;
import ru.calrerel.audiolitera.database.lists.CreatorList;
import ru.calrerel.audiolitera.database.lists.JoinBannersWithBooksList;
import ru.calrerel.audiolitera.database.lists.JoinBooksWithGenresList;
import ru.calrerel.audiolitera.database.lists.JoinGenresWithBannersList;
import ru.calrerel.audiolitera.database.lists.TagBookV2List;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.model.ResponseData;

/**
 * Holds one DatabaseManager and one listener list shared by the books update and the rubric sort
 * updater. The list is a plain ArrayList read in onPostExecute, which AsyncTask runs on the main
 * thread.
 */
public class DatabaseUpdater {
    private static final String TAG = "DatabaseUpdater";

    private DatabaseManager daoManager;
    private BooksUpdateTask updateTask;
    private RubricSortUpdater rubricUpdater;
    /**
     * Server checkpoint from the latest books response. It starts at -1 and is overwritten in
     * updateBooks before anything is saved, but onPostExecute stores it only after a fully
     * successful update and skips storing when it is null.
     */
    private Long checkpoint = -1L;
    /**
     * Shared by BooksUpdateTask and every RubricSortTask; both deliver to all entries in list
     * order.
     */
    private List<UpdateListener> listeners;

    /**
     * Both callers in this class pass false for fromCache. The books argument is the latest
     * response's books, or an empty list for a failed update or a rubric sort refresh.
     */
    public static interface UpdateListener {
        void onUpdateFinished(boolean fromCache, List<Book> books);
    }

    public DatabaseUpdater(DatabaseManager daoManager)
    {
        this.daoManager = daoManager;
        listeners = new ArrayList<>();
        rubricUpdater = new RubricSortUpdater();
    }

    public DatabaseManager getDaoManager() {
        return daoManager;
    }

    public void addListener(UpdateListener l)
    {
        listeners.add(l);
    }

    public RubricSortUpdater getRubricUpdater() {
        return rubricUpdater;
    }

    public void removeListener(UpdateListener l)
    {
        listeners.remove(l);
    }

    /**
     * A new task is built on each call because an AsyncTask instance can run only once. execute()
     * uses the default serial executor, so a second call queues behind a running update. The field
     * then points at the newest task only, so stopUpdate cancels just that one.
     */
    public void startUpdate()
    {
        updateTask = new BooksUpdateTask();
        updateTask.execute();
    }

    /**
     * After cancel, AsyncTask does not call onPostExecute, so listeners are not notified and no
     * checkpoint is written for that run.
     */
    public void stopUpdate()
    {
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
    }

    /**
     * Joins each Audio (alias T) to its book and that book's genre and keeps those whose genre
     * type is TYPE_DYNAMIC. Each match is force-queued with storage type 1 and the flag true. It
     * runs on the main thread, from onPostExecute.
     */
    public void queueDynamicAudio()
    {
        List<Audio> audioList = DaoFacade.queryRaw(Audio.class, "INNER JOIN BOOK B ON B._ID = T.BOOK_ID INNER JOIN GENRE G ON G._ID = B.GENRE_ID WHERE G.TYPE = ?", new String[]{String.valueOf(Genre.TYPE_DYNAMIC)});
        for (int i = 0; i < audioList.size(); i++) {
            AudioDownloadManager.getInstance().forceQueueAudio(audioList.get(i), 1, true);
        }
    }

    public void queueOutdatedDownloads() {
        // Written fully qualified because the simple name Database is taken by the greenDAO
        // import.
        List<AudioExtraData> extraDatas = ru.calrerel.audiolitera.database.Database.queryRaw(AudioExtraData.class, "WHERE T.IS_DOWNLOADED > 0", new String[0]);
        for (int i = 0; i < extraDatas.size(); i++) {
            Audio audio = extraDatas.get(i).getAudio();
            // Re-queues a downloaded audio with its own stored storage type when the version
            // strings differ; equals is called on the server version, so that value must be
            // non-null here.
            if (!audio.getServerAudioVersion().equals(audio.getExtendData().getLocalAudioVersion())) {
                AudioDownloadManager.getInstance().forceQueueAudio(audio, audio.getExtendData().getStorageType(), true);
            }
        }
    }

    /**
     * The books field is filled on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private class BooksUpdateTask extends AsyncTask<Object, Void, Boolean> {
        private List<Book> books;

        /**
         * Order matters. updateBooks reads genres from the database to link books by tag, so
         * updateGenres must save them first. updateBanners needs the fresh genre list to compute
         * order numbers. An exception stops the chain: a books failure skips banners, and books
         * becomes an empty list. Steps that already committed their own transactions stay
         * committed.
         */
        private boolean runUpdate()
        {
            try {
                List<Genre> genres = updateGenres();
                books = updateBooks();
                updateBanners(genres);
            } catch (Exception ex) {
                books = new ArrayList<>();

                Log.e(TAG, "Can't update");
                ex.printStackTrace();

                return false;
            }

            return true;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return runUpdate();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a fully successful run queues downloads and saves the checkpoint. On failure
            // the old timestamp stays, so the next run asks the server for the same range again.
            if (result == Boolean.TRUE) {
                queueDynamicAudio();
                queueOutdatedDownloads();
                if (checkpoint != null) {
                    Log.i(TAG, "New checkpoint date: " + String.valueOf(checkpoint) + " written to database");
                    // Deleting first keeps DatabaseTimestamp at a single row, the one
                    // readLastTimestamp reads. For example, checkpoint 500 replaces any earlier
                    // value, and the next fetchBooks call is sent 500.
                    DaoFacade.deleteAll(DatabaseTimestamp.class);
                    DatabaseTimestamp timestamp = new DatabaseTimestamp();
                    timestamp.setTimestamp(checkpoint);
                    DaoFacade.save(DatabaseTimestamp.class, timestamp);
                }
            }
            // Reached on both success and failure; on failure listeners receive the empty list set
            // in runUpdate.
            if (!isCancelled()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onUpdateFinished(false, books);
                }
            } else {
                Log.e(TAG, "Cancelled");
            }
        }
    }

    /**
     * Returns -1 when no row exists, as on a first run, and updateBooks passes that to fetchBooks.
     * Otherwise it returns the first row's value, which onPostExecute keeps as the only row.
     */
    public long readLastTimestamp() {
        List<DatabaseTimestamp> timestamps = DaoFacade.loadAll(DatabaseTimestamp.class);
        if (timestamps.size() == 0) {
            return -1L;
        }
        return timestamps.get(0).getTimestamp();
    }

    /**
     * Inner, non-static class, so its tasks can reach the outer listener list; each
     * DatabaseUpdater has one, tracking at most one task at a time.
     */
    public class RubricSortUpdater {
        private RubricSortTask sortsTask;
        /**
         * Id of the latest requested rubric; each new RubricSortTask copies it when constructed.
         */
        private Long rubricId;

        /**
         * A cancelled task never reaches onPostExecute, so listeners are not told about a
         * superseded rubric.
         */
        public void cancelUpdate() {
            if (sortsTask != null) {
                sortsTask.cancel(true);
                sortsTask = null;
            }
        }

        /**
         * Any running task is cancelled first. Each task keeps the rubricId it was started with,
         * so a task still running after the cancel writes only its own rubric's sorts.
         */
        public void startRubricUpdate(long rubricId) {
            cancelUpdate();
            // Must be assigned before the task is constructed, because the task's field
            // initializer copies it.
            this.rubricId = rubricId;
            sortsTask = new RubricSortTask();
            // Tasks run on the shared pool, so no threads are left behind per call.
            sortsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class RubricSortTask extends AsyncTask<Object, Void, Boolean> {
            /**
             * Copied once at construction, so a later startRubricUpdate that changes the outer
             * field cannot redirect this task's fetches or deletes.
             */
            private final Long rubricId = RubricSortUpdater.this.rubricId;

            @Override
            protected Boolean doInBackground(Object... params) {
                return updateRubricSorts(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                deliverResult(result);
            }

            /**
             * Fetches all three orderings before opening the transaction, then replaces only this
             * rubric's rows. Each list position becomes the bookIndex: ids [42, 7, 13] become rows
             * (0, 42), (1, 7), (2, 13) for this genre. Any exception, from the network or the
             * database, returns false.
             */
            protected Boolean updateRubricSorts(Object... objects) {
                try {
                    Log.d(TAG, "Begin update sorts for rubric " + rubricId);
                    List<SortedBookByDate> byDateSort = new ArrayList<>();
                    List<SortedBookByPlayTime> byPlayTime = new ArrayList<>();
                    List<SortedBookByPurchase> byPurchase = new ArrayList<>();
                    List<Long> byDateIds = ApiClient.newInstance().fetchDateSort(rubricId);
                    List<Long> byPlayTimeIds = ApiClient.newInstance().fetchPlayTimeSort(rubricId);
                    List<Long> byPurchaseIds = ApiClient.newInstance().fetchPurchaseSort(rubricId);
                    for (int i = 0; i < byDateIds.size(); i++) {
                        SortedBookByDate byDate = new SortedBookByDate();
                        byDate.setBookIndex(i);
                        byDate.setGenreId(rubricId);
                        byDate.setBookId(byDateIds.get(i));
                        byDateSort.add(byDate);
                    }
                    for (int i = 0; i < byPlayTimeIds.size(); i++) {
                        SortedBookByPlayTime p = new SortedBookByPlayTime();
                        p.setBookIndex(i);
                        p.setGenreId(rubricId);
                        p.setBookId(byPlayTimeIds.get(i));
                        byPlayTime.add(p);
                    }
                    for (int i = 0; i < byPurchaseIds.size(); i++) {
                        SortedBookByPurchase p = new SortedBookByPurchase();
                        p.setBookIndex(i);
                        p.setGenreId(rubricId);
                        p.setBookId(byPurchaseIds.get(i));
                        byPurchase.add(p);
                    }
                    Database db = DatabaseManager.getInstance().getDumpSession().getDatabase();
                    // Deletes and saves commit together. If a save throws, endTransaction rolls
                    // back the deletes too, so the rubric keeps its previous order.
                    try {
                        db.beginTransaction();
                        // Removes the rows with a SQL delete only; entities already loaded in the
                        // session are not detached.
                        DaoFacade.queryBuilder(SortedBookByDate.class).where(SortedBookByDateDao.Properties.GenreId.eq(rubricId)).buildDelete().executeDeleteWithoutDetachingEntities();
                        DaoFacade.queryBuilder(SortedBookByPlayTime.class).where(SortedBookByPlayTimeDao.Properties.GenreId.eq(rubricId)).buildDelete().executeDeleteWithoutDetachingEntities();
                        DaoFacade.queryBuilder(SortedBookByPurchase.class).where(SortedBookByPurchaseDao.Properties.GenreId.eq(rubricId)).buildDelete().executeDeleteWithoutDetachingEntities();

                        DaoFacade.saveAll(SortedBookByDate.class, byDateSort);
                        DaoFacade.saveAll(SortedBookByPlayTime.class, byPlayTime);
                        DaoFacade.saveAll(SortedBookByPurchase.class, byPurchase);

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    Log.d(TAG, "Finish update sorts for rubric " + rubricId);
                } catch (Exception ex) {
                    return false;
                }
                return true;
            }

            /**
             * Listeners hear only about successful, non-cancelled refreshes. They get an empty
             * book list because the sort rows changed, not the books.
             */
            protected void deliverResult(Boolean result) {
                if (isCancelled()) {
                    return;
                }
                if (result) {
                    if (!isCancelled()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onUpdateFinished(false, new ArrayList<Book>());
                        }
                    } else {
                        Log.e(TAG, "Cancelled");
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole genre table with the server list in one transaction, so a failed save
     * keeps the old genres. In test mode it also rebuilds the sort tables for every genre inside
     * the same transaction, fetching three orderings per genre: with 10 genres that is 30
     * requests.
     */
    private List<Genre> updateGenres() throws IOException  {
        List<Genre> genres = ApiClient.newInstance().fetchGenres();

        Database db = DatabaseManager.getInstance().getDumpSession().getDatabase();
        try {
            db.beginTransaction();

            DaoFacade.deleteAll(Genre.class);
            DaoFacade.saveAll(Genre.class, genres);

            // Boolean.TRUE.equals treats a null flag as off.
            if (Boolean.TRUE.equals(AudioLiteraApplication.isTestMode)) {
                Log.d(TAG, "Begin create dump of sorted books");
                List<SortedBookByDate> byDateSort = new ArrayList<>();
                List<SortedBookByPlayTime> byPlayTime = new ArrayList<>();
                List<SortedBookByPurchase> byPurchase = new ArrayList<>();
                for (int i = 0; i < genres.size(); i++) {
                    Long genreId = genres.get(i).getId();
                    List<Long> byDateIds = ApiClient.newInstance().fetchDateSort(genreId);
                    List<Long> byPlayTimeIds = ApiClient.newInstance().fetchPlayTimeSort(genreId);
                    List<Long> byPurchaseIds = ApiClient.newInstance().fetchPurchaseSort(genreId);
                    for (int j = 0; j < byDateIds.size(); j++) {
                        SortedBookByDate byDate = new SortedBookByDate();
                        byDate.setBookIndex(j);
                        byDate.setGenreId(genreId);
                        byDate.setBookId(byDateIds.get(j));
                        byDateSort.add(byDate);
                    }
                    for (int j = 0; j < byPlayTimeIds.size(); j++) {
                        SortedBookByPlayTime p = new SortedBookByPlayTime();
                        p.setBookIndex(j);
                        p.setGenreId(genreId);
                        p.setBookId(byPlayTimeIds.get(j));
                        byPlayTime.add(p);
                    }
                    for (int j = 0; j < byPurchaseIds.size(); j++) {
                        SortedBookByPurchase p = new SortedBookByPurchase();
                        p.setBookIndex(j);
                        p.setGenreId(genreId);
                        p.setBookId(byPurchaseIds.get(j));
                        byPurchase.add(p);
                    }

                }
                // Unlike the rubric refresh, this clears the sort rows of all genres, including
                // genres the server no longer returns.
                DaoFacade.deleteAll(SortedBookByDate.class);
                DaoFacade.deleteAll(SortedBookByPlayTime.class);
                DaoFacade.deleteAll(SortedBookByPurchase.class);
                DaoFacade.saveAll(SortedBookByDate.class, byDateSort);
                DaoFacade.saveAll(SortedBookByPlayTime.class, byPlayTime);
                DaoFacade.saveAll(SortedBookByPurchase.class, byPurchase);
                Log.d(TAG, "Dump sorted books created");
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        Log.d(TAG, "Genres updated");
        return genres;
    }

    /**
     * Fetches books changed since the stored timestamp and expands each one into extra genre
     * links, tag links, author, reader and publisher creators, and audio. These are gathered in
     * memory and saved in one transaction, followed by SQL that drops duplicate link and creator
     * rows. The popular sort indexes are refreshed afterwards, outside that transaction. Returns
     * the response's books for the listeners.
     */
    private List<Book> updateBooks() throws Exception {
        BookList books = new BookList(getDaoManager());
        JoinBooksWithGenresList genreslist = new JoinBooksWithGenresList(getDaoManager());
        TagBookV2List taglist = new TagBookV2List(getDaoManager());
        CreatorList creatorList = new CreatorList(getDaoManager());
        AudioList audioList = new AudioList(getDaoManager());

        long time = System.currentTimeMillis();
        ResponseData response;
        response = ApiClient.newInstance().fetchBooks(readLastTimestamp());
        // A null response becomes an exception, so runUpdate reports failure and the stored
        // timestamp stays unchanged.
        if (response == null) {
            throw new Exception("Server return bad response body or no internet connection");
        }
        // Integer division truncates to whole seconds, so 1999 ms logs 1.
        Log.d(TAG, "Response time: " + (System.currentTimeMillis() - time)/1000);
        checkpoint = response.checkpoint;

        List<Book> bookList = response.data;

        Log.d(TAG, "New or updated books " + bookList.size());

        // Read back from the database, which updateGenres has just refreshed.
        List<Genre> genreList = DaoFacade.loadAll(Genre.class);
        List<Tag> tags = DaoFacade.loadAll(Tag.class);
        // Maps each new link to its Tag. A Tag created in this batch has no id until it is saved,
        // so the tag is attached only after saveAll(Tag).
        Map<TagBookV2, Tag> tagLinks = new HashMap<>();
        List<CreatorName> creatorNames = new ArrayList<>();
        time = System.currentTimeMillis();
        for (int i = 0; i < bookList.size(); i++)
        {
            Book book = bookList.get(i);
            books.add(book);

            String[] actualTags = PriceFormatter.splitList(book.getTags());
            for (int j = 0; j < actualTags.length; j++)
            {
                // A tag matching a genre title links the book to that genre as well
                for (int k = 0; k < genreList.size(); k++)
                {
                    Genre genre = genreList.get(k);
                    // Matches case-insensitively and skips the book's own primary genre. A tag
                    // "Fantasy" on a book with genre 3 and a genre titled "fantasy" with id 5
                    // gives a link (book, 5); with genre 5 it gives none.
                    if (actualTags[j].toLowerCase().equals(genre.getTitle().toLowerCase()) && !book.getGenreId().equals(genre.getId()))
                    {
                        JoinBooksWithGenres joinBooksWithGenres = new JoinBooksWithGenres();
                        joinBooksWithGenres.setBookId(book.getId());
                        joinBooksWithGenres.setGenreId(genreList.get(k).getId());
                        genreslist.add(joinBooksWithGenres);
                    }
                }

                // Tag lookup is exact and case-sensitive, unlike the genre match. A new name is
                // appended to tags, so later books in this batch reuse the same Tag object instead
                // of creating another.
                boolean isTagExists = false;
                Tag tag = null;
                for (int k = 0; k < tags.size(); k++)
                {
                    if (tags.get(k).getName().equals(actualTags[j]))
                    {
                        isTagExists = true;
                        tag = tags.get(k);
                        break;
                    }
                }
                if (!isTagExists)
                {
                    tag = new Tag();
                    tag.setName(actualTags[j]);
                    tags.add(tag);
                }

                // Only the book id is set now; the tag is attached after saving, via tagLinks.
                TagBookV2 tagBookV2 = new TagBookV2();
                tagBookV2.setBookId(book.getId());

                tagLinks.put(tagBookV2, tag);
                taglist.add(tagBookV2);
            }

            // Type codes in this method: 0 for authors, 1 for readers, 2 for the publisher.
            String[] actualAuthors = PriceFormatter.splitList(book.transientAuthor);
            for (int j = 0; j < actualAuthors.length; j++)
            {
                Creator creator = new Creator();
                creator.setBook(book);
                creator.setName(actualAuthors[j]);
                creator.setType(0);
                creatorList.add(creator);

                // One CreatorName per occurrence, so a name on two books appears twice in
                // creatorNames.
                CreatorName creatorName = new CreatorName();
                creatorName.setName(actualAuthors[j]);
                creatorNames.add(creatorName);
            }

            String[] actualReaders = PriceFormatter.splitList(book.transientReader);
            for (int j = 0; j < actualReaders.length; j++)
            {
                Creator creator = new Creator();
                creator.setBook(book);
                creator.setName(actualReaders[j]);
                creator.setType(1);
                creatorList.add(creator);

                CreatorName creatorName = new CreatorName();
                creatorName.setName(actualReaders[j]);
                creatorNames.add(creatorName);
            }

            // A publisher creator is added for every book, even one whose transientPublisher is
            // null. It is linked by book id, not through setBook as authors and readers are.
            String publisherName = book.transientPublisher;
            Long publisherId = book.transientPublisherId;
            Creator publisherCreator = new Creator();
            publisherCreator.setName(publisherName);
            publisherCreator.setBookId(book.getId());
            publisherCreator.setType(2);
            publisherCreator.setPublisherId(publisherId);
            creatorList.add(publisherCreator);

            audioList.addAll(book.getAudioList());
        }

        try {
            // Save order: genre links and books first, then names and tags, so new tags have ids
            // before links get their tag, then the tag links, creators and audio.
            DatabaseManager.getInstance().getDumpDatabase().beginTransaction();
            Log.d(TAG, "Parser time " + (System.currentTimeMillis() - time)/1000);
            genreslist.save();
            books.save();

            DaoFacade.saveAll(CreatorName.class, creatorNames);
            DaoFacade.saveAll(Tag.class, tags);
            // Attaches each link's tag now that saveAll(Tag) has given ids to the tags that were
            // new.
            Iterator<TagBookV2> it = tagLinks.keySet().iterator();
            while (it.hasNext()) {
                TagBookV2 link = it.next();
                link.setTag(tagLinks.get(link));
            }
            taglist.save();
            creatorList.save();
            audioList.save();
            // Drop duplicate link rows, keeping the one with the lowest id
            getDaoManager().getDumpDatabase().execSQL("delete from join_books_with_genres where _id not in   (select min(_id) from join_books_with_genres      group by book_id, genre_id)");
            DatabaseManager.getInstance().getDumpSession().getDatabase().execSQL("delete from tag_book_v2 where _id not in   (select min(_id) from tag_book_v2      group by book_id, tag_id)");
            // Creators count as duplicates only when book, type and name all match, so one person
            // who is both author and reader of a book keeps both rows.
            DatabaseManager.getInstance().getDumpSession().getDatabase().execSQL("delete from creator where _id not in   (select min(_id) from creator      group by book_id, type, name)");
            DatabaseManager.getInstance().getDumpDatabase().setTransactionSuccessful();
            // Unlike the other timings, this logs milliseconds.
            Log.d(TAG, "Time write to database: " + (System.currentTimeMillis() - time));
        } finally {
            DatabaseManager.getInstance().getDumpDatabase().endTransaction();
        }
        // Runs after the transaction closes. If it fails, runUpdate returns false and skips
        // banners, though the books are already committed.
        updatePopularSortIndexes();

        Log.d(TAG, "Books, Tags, Authors, Readers, Publshers, Audio successfully updated");

        return bookList;
    }

    /**
     * Stores the server's top play-time and purchase orders under the fixed genre id 22, replacing
     * only that id's rows. There is no by-date order for it.
     */
    private void updatePopularSortIndexes() throws IOException {
        Log.i(TAG, "Start update popular sorts indexes");
        Long popularGenreId = 22L;
        List<Long> byPlayTimeIds = ApiClient.newInstance().fetchPlayTimeSortTop();
        List<Long> byPurchaseIds = ApiClient.newInstance().fetchPurchaseSortTop();
        List<SortedBookByPlayTime> byPlayTime = new ArrayList<>();
        List<SortedBookByPurchase> byPurchase = new ArrayList<>();
        // Position in the fetched list becomes bookIndex; ids [8, 3] give (0, 8) and (1, 3).
        for (int j = 0; j < byPlayTimeIds.size(); j++) {
            SortedBookByPlayTime p = new SortedBookByPlayTime();
            p.setBookIndex(j);
            p.setGenreId(popularGenreId);
            p.setBookId(byPlayTimeIds.get(j));
            byPlayTime.add(p);
        }
        for (int j = 0; j < byPurchaseIds.size(); j++) {
            SortedBookByPurchase p = new SortedBookByPurchase();
            p.setBookIndex(j);
            p.setGenreId(popularGenreId);
            p.setBookId(byPurchaseIds.get(j));
            byPurchase.add(p);
        }
        DaoFacade.queryBuilder(SortedBookByPlayTime.class).where(SortedBookByPlayTimeDao.Properties.GenreId.eq(popularGenreId)).buildDelete().executeDeleteWithoutDetachingEntities();
        DaoFacade.queryBuilder(SortedBookByPurchase.class).where(SortedBookByPurchaseDao.Properties.GenreId.eq(popularGenreId)).buildDelete().executeDeleteWithoutDetachingEntities();
        DaoFacade.saveAll(SortedBookByPlayTime.class, byPlayTime);
        DaoFacade.saveAll(SortedBookByPurchase.class, byPurchase);
        Log.i(TAG, "Finish update popular sorts indexes");
    }

    /**
     * Saves the banner list, then deletes banners flagged as deleted from both the table and the
     * list. The genre-banner and banner-book links are rebuilt from the banners that remain. Each
     * genre's ordered group ids, from the list updateGenres returned, supply the genre link's
     * orderNumber.
     */
    private void updateBanners(List<Genre> genres) throws IOException {
        List<Banner> banners = ApiClient.newInstance().fetchBanners();

        Log.d(TAG, "New or banners " + banners.size());
        DaoFacade.saveAll(Banner.class, banners);

        JoinGenresWithBannersList banneredGenres = new JoinGenresWithBannersList(getDaoManager());
        JoinBannersWithBooksList banneredBooks = new JoinBannersWithBooksList(getDaoManager());
        for (int i = 0; i < banners.size(); i++) {
            Banner banner = banners.get(i);
            // The banner was saved just above and is deleted here. The i-- after remove(i) makes
            // the next pass check the element that shifted into position i instead of skipping it.
            if (banner.transientIsDeleted()){
                DaoFacade.delete(Banner.class, banner);
                banners.remove(i);
                i--;
                continue;
            }

            List<Long> toGenreIds = banner.transientGetGenreIds();
            for (int k = 0; k < toGenreIds.size(); k++) {
                Long genreId = toGenreIds.get(k);
                // orderNumber is this banner's position in the target genre's group id list, or -1
                // if the genre is absent or does not list the banner. Group ids [9, 4, 7] and
                // banner 4 give 1.
                int index = -1;
                for (int j = 0; j < genres.size(); j++) {
                    if (genres.get(j).getId().equals(genreId)) {
                        for (int l = 0; l < genres.get(j).getTransientGroupIds().size(); l++) {
                            if (genres.get(j).getTransientGroupIds().get(l).equals(banner.getId())) {
                                index = l;
                                break;
                            }
                        }
                        if (index != -1) {
                            break;
                        }
                    }
                }
                JoinGenresWithBanners joinGenresWithBanners = new JoinGenresWithBanners();
                joinGenresWithBanners.setBannerId(banner.getId());
                joinGenresWithBanners.setOrderNumber(index);
                joinGenresWithBanners.setGenreId(genreId);
                banneredGenres.add(joinGenresWithBanners);
            }

            // Links are made for every book id the banner carries; they are not checked against
            // the books table.
            List<Long> toBookIds = banner.transientGetBookIds();
            for (int k = 0; k < toBookIds.size(); k++) {
                Long bookId = toBookIds.get(k);
                JoinBannersWithBooks joinBannersWithBooks = new JoinBannersWithBooks();
                joinBannersWithBooks.setBannerId(banner.getId());
                joinBannersWithBooks.setBookId(bookId);
                banneredBooks.add(joinBannersWithBooks);
            }
        }
        // Both banner link tables are cleared completely and rebuilt from this response, not
        // merged; clearing and saving commit together, so a failed save keeps the old links.
        Database db = DatabaseManager.getInstance().getDumpSession().getDatabase();
        try {
            db.beginTransaction();
            DaoFacade.deleteAll(JoinGenresWithBanners.class);
            DaoFacade.deleteAll(JoinBannersWithBooks.class);
            banneredGenres.save();
            banneredBooks.save();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        Log.d(TAG, "Banners retrieved");

    }
}

/*
 * Runs the app's network code against StandInServer, which is started once for the class and reset
 * before each test. startApp waits for the databases, registers free internal storage and builds
 * an AudioDownloadManager, so an update finds what it needs. update() drives DatabaseUpdater and
 * waits for its listener by idling the main looper through Db.await. The tests cover catalogue
 * updates, rubric sorts, JSON adapters, link handling, promo codes and password reset, and each
 * closes the databases afterwards.
 */
package ru.calrerel.audiolitera.internet;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.StandInServer;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.DatabaseUpdater;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.SortedBookByDate;
import ru.calrerel.audiolitera.database.entities.SortedBookByPlayTime;
import ru.calrerel.audiolitera.internet.model.PromoData;
import ru.calrerel.audiolitera.internet.model.ResponseData;
import ru.calrerel.audiolitera.webcontent.DynamicContent;
import ru.calrerel.audiolitera.webcontent.WebContentLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void startApp() throws Exception {
        // Resets the server's data before anything else: tests change it, and a promo code
        // activated in one test would otherwise stay used in the next.
        StandInServer.request("POST", "test/reset");
        app = RuntimeEnvironment.getApplication();
        assertTrue(Db.awaitInit());
        // A device with free internal storage; the audio service makes the download manager
        // before the first update.
        ShadowStatFs.registerStats(app.getFilesDir(), 10000, 10000, 10000);
        new AudioDownloadManager(app);
    }

    @After
    public void closeDatabases() {
        Db.close();
    }

    /**
     * The listener goes in before startUpdate, so a quick finish is not missed. Any call counts as
     * done, cached or not, and Db.await turns a missing call into a timeout after 30 seconds.
     */
    private void update() throws InterruptedException {
        boolean[] finished = {false};
        DatabaseUpdater updater = DatabaseManager.getInstance().getHelper();
        DatabaseUpdater.UpdateListener listener = (fromCache, books) -> finished[0] = true;
        updater.addListener(listener);
        updater.startUpdate();
        Db.await(() -> finished[0]);
        updater.removeListener(listener);
    }

    private static List<String> names(List<Creator> creators) {
        List<String> names = new ArrayList<>();
        for (Creator creator : creators) names.add(creator.getName());
        return names;
    }

    @Test
    public void updateFillsTheEmptyCatalogueAndThenAppliesChanges() throws Exception {
        DatabaseUpdater updater = DatabaseManager.getInstance().getHelper();
        // -1 is the bundled catalogue's checkpoint, so the first update asks the server for
        // everything.
        assertEquals(-1L, updater.readLastTimestamp());
        assertEquals("Оформите подписку, чтобы слушать все книги без ограничений.", DynamicContent.getDynamicContent(app, 4070L));

        update();

        // After the full update the checkpoint is 6; the bump below raises the server's to 7, and
        // the second update takes only that change.
        assertEquals(6L, updater.readLastTimestamp());
        assertEquals(7, DaoFacade.loadAll(Genre.class).size());
        Book book = DaoFacade.loadById(Book.class, 102L);
        assertEquals(Arrays.asList("Анна Крылова", "Павел Орлов"), names(book.getAuthors()));
        assertEquals(Arrays.asList("Мария Вейс"), names(book.getReaders()));
        assertEquals(2, book.getAudioList().size());
        // A deleted book stays in the catalogue with its flag set, while banner 205 is not stored
        // at all.
        assertTrue(DaoFacade.loadById(Book.class, 107L).getIsDeleted());
        assertNull(DaoFacade.loadById(Banner.class, 205L));
        assertEquals(Long.valueOf(201), DaoFacade.loadById(Banner.class, 201L).getId());
        List<SortedBookByPlayTime> top = DaoFacade.loadAll(SortedBookByPlayTime.class);
        assertEquals(Long.valueOf(103), top.get(0).getBookId());
        // The texts of the dynamic genre are downloaded and then win over the bundled ones.
        Db.await(() -> "Все книги за одну цену.".equals(DynamicContent.getDynamicContent(app, 4070L)));

        StandInServer.request("POST", "test/audio/5019/bump");
        update();

        assertEquals(7L, updater.readLastTimestamp());
        // Raw query over the audio table, aliased T, with the audio id as a bound argument.
        List<Audio> bumped = DaoFacade.queryRaw(Audio.class, "WHERE T.AUDIO_ID = ?", "5019");
        assertEquals(Integer.valueOf(3), bumped.get(0).getServerAudioVersion());
    }

    @Test
    public void rubricUpdateStoresTheSortsOfOneGenre() throws Exception {
        update();
        // The rubric update runs asynchronously, so the stored rows are polled until their count
        // matches the list fetched straight from the server; then their order is compared.
        DatabaseManager.getInstance().getHelper().getRubricUpdater().startRubricUpdate(1L);
        List<Long> sorted = new ApiClient().fetchDateSort(1L);
        List<Long> stored = new ArrayList<>();
        Db.await(() -> DaoFacade.loadAll(SortedBookByDate.class).size() == sorted.size());
        for (SortedBookByDate row : DaoFacade.loadAll(SortedBookByDate.class)) stored.add(row.getBookId());
        assertEquals(sorted, stored);
    }

    @Test
    public void adaptersMapTheServerJson() throws Exception {
        ApiClient client = new ApiClient();
        Book book = null;
        // -1 asks for the whole catalogue; if book 101 were absent, book would stay null and the
        // next line would throw.
        for (Book b : client.fetchBooks(-1).data) if (b.getId() == 101L) book = b;
        // Server 1 free, 2 fragment, 0 paid become 0, 1 and 2; slashes around titles go.
        assertEquals(Integer.valueOf(0), book.getAudioList().get(0).getIsFree());
        assertEquals(Integer.valueOf(1), book.getAudioList().get(1).getIsFree());
        assertEquals(Integer.valueOf(2), book.getAudioList().get(2).getIsFree());
        assertEquals("Глава 3", book.getAudioList().get(2).getTitle());
        assertEquals("детектив; город;", book.getTags());
        // SimpleDateFormat parses the date to local midnight of that day, which is what the
        // adapter's value must equal.
        for (Book b : client.fetchBooks(-1).data)
            if (b.getId() == 108L)
                assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2025-04-01"), b.getAllowSubscribeDate());
        Genre genre = client.fetchGenres().get(0);
        assertEquals(Integer.valueOf(0xFF263238), genre.getColorBackground());
        assertEquals(Integer.valueOf(0xFFB0BEC5), genre.getColorSubText());
    }

    @Test
    public void aTextPageLinkThatNoAppOpensStaysUnopened() {
        // The WebView needs an Activity context; create then installs the loader's WebViewClient
        // on it.
        WebView page = new WebView(Robolectric.setupActivity(Activity.class));
        WebContentLoader.create(page);
        // With this switch Robolectric throws when startActivity finds no activity for an intent,
        // as it finds none for this link.
        shadowOf(app).checkActivities(true);
        // true means the client kept the link from the WebView, and the failed start did not
        // escape shouldOverrideUrlLoading.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tg://resolve?domain=audiolitera"));
    }

    @Test
    public void promoCodesAreActivatedOnce() throws Exception {
        ApiClient client = new ApiClient();
        // The first activation answers with the ids of the books it grants.
        Response<PromoData> valid = client.getPromo("SPRING24").execute();
        assertEquals(Arrays.asList(102L, 103L), valid.body().data);
        // A second use of the same code fails with error 1002; an unknown code fails with 1001.
        assertEquals(1002, errorCode(client.getPromo("SPRING24")));
        assertEquals(1001, errorCode(client.getPromo("NOSUCHCODE")));
    }

    /**
     * A failed response has no body. The error JSON is read once from errorBody, because string()
     * consumes it, and parsed with Gson into the same PromoData type.
     */
    private static int errorCode(Call<PromoData> call) throws Exception {
        Response<PromoData> response = call.execute();
        assertNull(response.body());
        return new com.google.gson.Gson().fromJson(response.errorBody().string(), PromoData.class).error.errorCode;
    }

    @Test
    public void passwordResetAnswersByEmail() throws Exception {
        assertEquals("ok", passwordReset("reader@example.com"));
        assertEquals("fail", passwordReset("nobody@example.com"));
    }

    /**
     * Retrofit's asynchronous callback is delivered on the main looper, which Db.await keeps
     * idling. onFailure stores the throwable's text, so a network failure shows up as a wrong
     * value rather than a timeout.
     */
    private static String passwordReset(String email) throws InterruptedException {
        String[] status = {null};
        new ApiClient().requestPasswordReset(email, new Callback<ResponseData<Integer>>() {
            @Override
            public void onResponse(Call<ResponseData<Integer>> call, Response<ResponseData<Integer>> response) {
                status[0] = response.body().status;
            }

            @Override
            public void onFailure(Call<ResponseData<Integer>> call, Throwable t) {
                status[0] = t.toString();
            }
        });
        Db.await(() -> status[0] != null);
        return status[0];
    }
}

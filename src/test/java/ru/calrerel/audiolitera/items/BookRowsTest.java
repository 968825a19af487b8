/*
 * Builds a RowsActivity holding a RowsFragment whose only view is a RecyclerView. It fills the
 * catalogue with one genre, three books, their creators and one paid audio, then waits until the
 * fragment is bound to the audio service. Each test hands BaseAudioItem rows to an
 * AudioListAdapter through row(), which lays the list out and returns a row view. Clicks and
 * adapter callbacks are checked through the code and data of the last EventMessage that Events
 * caught on the default EventBus. Pay and BookExtraData rows saved to the user database switch
 * access, bookmark and watched states, and rows rebound afterwards must follow them.
 */
package ru.calrerel.audiolitera.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.StandInServer;
import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.ui.book.AudioBaseFragment;
import ru.calrerel.audiolitera.widgets.CustomLayoutManager;
import ru.calrerel.audiolitera.widgets.ImageSliderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows of books, audios, places, bookmarks, purchases and the promo code, bound by AudioListAdapter
 * in the list of a fragment bound to the audio service; clicks are read as the EventBus messages.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRowsTest {

    /**
     * The app theme is set before super.onCreate, so the AppCompat views and the rows' attributes
     * resolve against it.
     */
    public static class RowsActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** An AudioBaseFragment whose view is just the list. */
    public static class RowsFragment extends AudioBaseFragment {
        /**
         * Set in onCreateView and null before it; every helper reaches the rows through this
         * field, which is why setUp adds the fragment with commitNow.
         */
        RecyclerView list;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            list = new RecyclerView(inflater.getContext());
            // row() casts this manager to LinearLayoutManager for the adapter, so any replacement
            // must still be one.
            list.setLayoutManager(new CustomLayoutManager(inflater.getContext(), 1, RecyclerView.VERTICAL, false));
            return list;
        }
    }

    /**
     * Collects every EventMessage on the default bus; tests read the newest right after each
     * click, and last() throws IndexOutOfBoundsException when nothing was posted.
     */
    public static class Events {
        final List<EventMessage> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            posted.add(message);
        }

        EventMessage last() {
            return posted.get(posted.size() - 1);
        }
    }

    private final Events events = new Events();
    private ActivityController<RowsActivity> controller;
    private RowsFragment fragment;
    private AudioListAdapter adapter;

    /**
     * The rows read the catalogue and user data from the database, so everything is saved before
     * the first row is built.
     */
    @Before
    public void setUp() {
        assertTrue(Db.awaitInit());
        // Book 102 gets two creators and book 101 one, which the book row's description and the
        // panel's author read.
        DaoFacade.save(Genre.class, new Genre(1L, Genre.TYPE_DEFAULT, "Проза", null, null, null, false, 1, null, null));
        DaoFacade.saveAll(Book.class, Arrays.asList(book(101, "Тихий переулок", "149"),
                book(102, "Огни над рекой", "199"), book(103, "Северный ветер", "249")));
        DaoFacade.saveAll(Creator.class, Arrays.asList(new Creator(1L, 0, "Иван Левин", 101L, null),
                new Creator(2L, 0, "Анна Крылова", 102L, null), new Creator(3L, 0, "Павел Орлов", 102L, null)));
        // The only audio, a paid one of book 101; with no Pay row the user has no access to it,
        // which the place row test relies on.
        DaoFacade.save(Audio.class, new Audio(1001L, 1001L, "Глава 1", 1, 1000L, 300L, Audio.TYPE_PAY, 1, false, false, 101L));
        // Offered before the activity and fragment exist, so the fragment can bind to the service
        // as it starts.
        Start.offerAudioService(new Intent(RuntimeEnvironment.getApplication(), AudioService.class));
        controller = Robolectric.buildActivity(RowsActivity.class).setup();
        fragment = new RowsFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Binding to the service is asynchronous, so the main looper is idled until the fragment
        // holds it.
        Db.await(() -> fragment.getAudioService() != null);
        // Registered last, so messages posted while the activity and fragment start are not
        // collected.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistered first, so the process-wide bus keeps no reference to this Events once the
        // activity is torn down.
        EventBus.getDefault().unregister(events);
        controller.pause().stop().destroy();
        Db.close();
    }

    /** Shows the items in the fragment's list and returns the row views, laid out. */
    private View row(int position, BaseAudioItem... items) {
        // Each call makes a fresh adapter; the items go into a resizable ArrayList, since tests
        // add and remove rows through the adapter.
        adapter = new AudioListAdapter(fragment, (LinearLayoutManager) fragment.list.getLayoutManager(), new ArrayList<>(Arrays.asList(items)));
        fragment.list.setAdapter(adapter);
        return laidOut(position);
    }

    /**
     * An exact 1080 by 4000 pixel pass attaches every row that fits; without layout
     * findViewByPosition finds no view and returns null.
     */
    private View laidOut(int position) {
        fragment.list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.list.layout(0, 0, 1080, 4000);
        return fragment.list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Every book is given a price, so it stays unpaid until a Pay row for it exists.
     */
    private static Book book(long id, String title, String price) {
        return new Book(id, 1L, title, null, null, "Описание", (int) id, null, 1, 1000L, 5400L, null, false, false, false, null, price);
    }

    /**
     * Reloads the saved book, so its authors, audios and extra data come from the database.
     */
    private static Book book(long id) {
        return DaoFacade.loadById(Book.class, id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bookRowShowsTitleAndAuthorsAndPostsItsClicks() {
        Book book = book(102);
        View row = row(0, new BookItem(book));

        assertEquals(book.getTitle(), text(row, R.id.title));
        assertEquals("Анна Крылова и другие", text(row, R.id.description));
        // No access: the price instead of play.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay).getVisibility());
        // The stored price "199" is shown with a space and the ruble sign appended.
        assertEquals("199 ₽", text(row, R.id.pay));
        assertEquals(View.GONE, row.findViewById(R.id.play_pause).getVisibility());

        // The content click posts code 5 carrying the book itself; the price click posts 14.
        row.findViewById(R.id.content).performClick();
        assertEquals(5, events.last().code);
        assertEquals(book, events.last().data);
        row.findViewById(R.id.pay).performClick();
        assertEquals(14, events.last().code);
    }

    @Test
    public void controlPanelOffersPayAndSubscribeOnlyWithoutAccess() {
        Book book = book(101);
        View panel = row(0, new BookControlPanelItem(book));

        assertEquals(book.getTitle(), text(panel, R.id.title));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.pay_container).getVisibility());
        assertEquals("Купить за 149 ₽", text(panel, R.id.pay));

        panel.findViewById(R.id.iv_download).performClick();
        assertEquals(9, events.last().code);
        panel.findViewById(R.id.iv_book_share).performClick();
        assertEquals(37, events.last().code);
        panel.findViewById(R.id.cover).performClick();
        assertEquals(24, events.last().code);
        panel.findViewById(R.id.author).performClick();
        assertEquals(3, events.last().code);
        // The author click carries the Creator rather than the book.
        assertTrue(events.last().data instanceof Creator);
        panel.findViewById(R.id.play_pause).performClick();
        assertEquals(15, events.last().code);
        // The flag decides between adding (11) and removing (12) the bookmark.
        panel.findViewById(R.id.iv_bookmark).performClick();
        assertEquals(11, events.last().code);
        // The flag is saved to the user database through Database; the next click reads it back
        // and so posts the removal code.
        BookExtraData extra = book.getExtraData();
        extra.setIsBookmark(true);
        Database.save(BookExtraData.class, extra);
        panel.findViewById(R.id.iv_bookmark).performClick();
        assertEquals(12, events.last().code);

        // A purchase gives access: no pay or subscribe offer.
        Database.save(Pay.class, new Pay(book.getId(), new Date(), true, false));
        // The panel is built anew for the same book after the purchase is saved, and the purchase
        // hides both offers.
        panel = row(0, new BookControlPanelItem(book));
        assertEquals(View.GONE, panel.findViewById(R.id.pay_container).getVisibility());
    }

    /**
     * Native graphics make the Bitmap and Canvas draw for real, so the canvas matrix after drawing
     * shows what the progress view did to it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void audioRowFollowsItsDownload() {
        Audio audio = book(101).getAudioList().get(0);
        View row = row(0, new AudioItem(audio));
        assertEquals(audio.getTitle(), text(row, R.id.title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_downloading_progress).getVisibility());

        row.findViewById(R.id.iv_download).performClick();
        assertEquals(10, events.last().code);
        assertEquals(audio, events.last().data);

        // Progress 40 swaps the download button for the progress view and sets that view's
        // drawable level to 40.
        adapter.onAudioProgress(audio, 40);
        assertEquals(View.GONE, row.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_downloading_progress).getVisibility());
        assertEquals(40, ((android.widget.ImageView) row.findViewById(R.id.iv_downloading_progress)).getDrawable().getLevel());
        // Drawing the progress leaves the canvas unrotated for what is drawn after it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laid out again so the changed view has its size before it is drawn.
        laidOut(0).findViewById(R.id.iv_downloading_progress).draw(canvas);
        assertTrue(canvas.getMatrix().isIdentity());
        // A download error brings the download button back and hides the progress view.
        adapter.onAudioError(audio, 0, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_downloading_progress).getVisibility());
    }

    @Test
    public void descriptionRowShowsOnlyItsOwnBooksPublisher() {
        // This extra creator of type 2 for book 101 is the one the publisher field shows; book 103
        // has none.
        DaoFacade.save(Creator.class, new Creator(4L, 2, "Литера", 101L, null));
        View row = row(0, new BookDescriptionItem(book(101)));
        assertEquals("Литера", text(row, R.id.publisher));

        // The list's update binds the same row to a book without publishers.
        adapter.updateDataSet(new ArrayList<>(Arrays.asList(new BookDescriptionItem(book(103)))));
        // updateDataSet rebinds the same view, so the row must clear the first book's publisher
        // rather than keep it.
        assertSame(row, laidOut(0));
        assertEquals("", text(row, R.id.publisher));
    }

    @Test
    public void bannerSliderFollowsTheUpdatedBanners() {
        View row = row(0, new BannerSliderItem(Arrays.asList(new Banner(1L, "Весна", 11L, 1))));
        // One banner hides the page indicator; the update to two banners shows it.
        assertEquals(View.GONE, row.findViewById(R.id.custom_indicator).getVisibility());

        adapter.updateDataSet(new ArrayList<>(Arrays.asList(new BannerSliderItem(Arrays.asList(
                new Banner(1L, "Весна", 11L, 1), new Banner(2L, "Лето", 12L, 1))))));
        assertSame(row, laidOut(0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_indicator).getVisibility());

        // A banner without a cover gets no slide, also when the count is that of the slides.
        adapter.updateDataSet(new ArrayList<>(Arrays.asList(new BannerSliderItem(Arrays.asList(
                new Banner(3L, "Осень", 0L, 0), new Banner(2L, "Лето", 12L, 1))))));
        // The layout applies the update before the slider is read. The InfinitePagerAdapter wraps
        // the real adapter, which holds one slide, banner 2's with image 12.
        laidOut(0);
        SliderAdapter slides = ((InfinitePagerAdapter) ((ViewPagerEx) row.findViewById(R.id.daimajia_slider_viewpager)).getAdapter()).getRealAdapter();
        assertEquals(1, slides.getCount());
        assertEquals(Long.valueOf(12L), ((ImageSliderView) slides.getSliderView(0)).getImageId());
    }

    @Test
    public void removingTheLastBookmarkTakesItsTitleAlong() {
        Book first = book(101);
        Book second = book(103);
        // The title is row 0 and the bookmarks rows 1 and 2; BookmarkItem is given null as its
        // first argument here.
        row(1, new BookmarkTitleItem(), new BookmarkItem(null, first.getExtraData()), new BookmarkItem(null, second.getExtraData()));

        // Removing the last row's bookmark posts code 12 with the second book and leaves 2 rows.
        laidOut(2).findViewById(R.id.remove).performClick();
        assertEquals(12, events.last().code);
        assertEquals(second, events.last().data);
        assertEquals(2, adapter.getItemCount());

        // Removing the remaining bookmark takes the title too, leaving 0 rows.
        laidOut(1).findViewById(R.id.remove).performClick();
        assertEquals(first, events.last().data);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void placeRowPlaysItsTrackAndRemovingTheLastTakesItsHeaderAlong() {
        // Track 7 points at audio 1001, so the row shows that audio's title; position 125 is
        // formatted as 00:02:05, two minutes and five seconds.
        Track track = new Track(7L, 1001L, 125);
        View row = row(1, new CollectionHeaderItem("Места"), new TrackItem(track));
        assertEquals("Глава 1", text(row, R.id.title));
        assertEquals("00:02:05", text(row, R.id.duration));

        // The click reaches the player, which refuses a paid audio without access (event 25).
        row.findViewById(R.id.content).performClick();
        assertEquals(25, events.last().code);

        // The remove click posts the same Track instance, and with no place left the header goes
        // as well.
        row.findViewById(R.id.remove).performClick();
        assertEquals(20, events.last().code);
        assertSame(track, events.last().data);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void purchasedRowIsMarkedUntilOpened() {
        // A new Pay is not yet watched, so its row starts highlighted.
        Pay pay = new Pay(101L, new Date(), true, false);
        Database.save(Pay.class, pay);
        View row = row(0, new PurchasedBookItem(pay));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_highlight).getVisibility());

        row.findViewById(R.id.download_book).performClick();
        assertEquals(9, events.last().code);
        // Opening the book posts 5 and saves the Pay as watched. A row rebuilt from the reloaded
        // Pay hides the highlight with INVISIBLE.
        row.findViewById(R.id.content).performClick();
        assertEquals(5, events.last().code);
        assertTrue(Database.loadById(Pay.class, 101L).getIsWatched());
        row = row(0, new PurchasedBookItem(Database.loadById(Pay.class, 101L)));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_highlight).getVisibility());
    }

    /**
     * Shows the rows one at a time in a list one pixel high that keeps no scrolled-off views, so
     * the first row's view is bound to the third; then inserts two rows above them, and returns
     * that view.
     */
    private View firstRowsViewBoundToTheThird(BaseAudioItem... items) {
        adapter = new AudioListAdapter(fragment, (LinearLayoutManager) fragment.list.getLayoutManager(), new ArrayList<>(Arrays.asList(items)));
        fragment.list.setAdapter(adapter);
        // With no item view cache, a view scrolled out of the one-pixel list goes straight to the
        // recycled pool and is rebound to the next row.
        fragment.list.setItemViewCacheSize(0);
        // Each pass scrolls one row further and lays out again, so a single view may show rows 0,
        // 1 and 2 in turn.
        for (int position = 0; position < 3; position++) {
            fragment.list.scrollToPosition(position);
            fragment.list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            fragment.list.layout(0, 0, 1080, 1);
        }
        View view = fragment.list.getLayoutManager().findViewByPosition(2);
        // After these two insertions position 2 holds the first item, so a view that matched
        // events by its old position would take the first book's events.
        adapter.addItem(0, new CollectionHeaderItem("Новое"));
        adapter.addItem(0, new CollectionHeaderItem("Новое"));
        return view;
    }

    private static PurchasedBookItem purchased(long id) {
        // The Pay is saved before the item is built, so the row finds the purchase in the user
        // database.
        Pay pay = new Pay(id, new Date(), true, false);
        Database.save(Pay.class, pay);
        return new PurchasedBookItem(pay);
    }

    @Test
    public void rowsBoundToAnotherBookTakeNoEventsOfTheFirst() {
        View third = firstRowsViewBoundToTheThird(new BookItem(book(101)), new BookItem(book(102)), new BookItem(book(103)));
        QueueItem playing = new QueueItem(fragment.getAudioService().getQueueManager(), book(101).getAudioList().get(0));
        // The item for book 101's audio is given state 401 before the adapter is told the track
        // started.
        playing.setState(401);
        adapter.onTrackStarted(playing);
        // The third book's view must keep its play icon, because the started track belongs to book
        // 101.
        assertEquals(R.mipmap.ic_book_play, shadowOf(((ImageView) third.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId());

        third = firstRowsViewBoundToTheThird(purchased(101), purchased(102), purchased(103));
        // Download progress for book 101 must leave the third book's progress view hidden.
        adapter.onBookProgress(book(101), 40);
        assertEquals(View.GONE, third.findViewById(R.id.iv_downloading_progress).getVisibility());
    }

    @Test
    public void promoCodeAnswersAreShownAndItsBooksAdded() throws Exception {
        // Only this test talks to the server, so it starts the server itself, resets its data, and
        // stops it in finally.
        StandInServer.start();
        try {
            StandInServer.request("POST", "test/reset");
            // Nobody types here: the field must not take focus, whose handling needs MainActivity.
            fragment.list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            View promo = row(0, new PromoItem());
            TextView status = promo.findViewById(R.id.promo_status);

            send(promo, "NOSUCH");
            assertEquals("Неверный промокод", status.getText().toString());
            send(promo, "USED01");
            assertEquals("Этот промокод уже активирован", status.getText().toString());

            send(promo, "SPRING24");
            assertEquals("Промокод активирован", status.getText().toString());
            // The accepted code grants two books, which are added as purchased rows after the
            // promo row, making three rows; their Pay rows are saved for books 102 and 103.
            assertEquals(3, adapter.getItemCount());
            assertTrue(adapter.getItem(1) instanceof PurchasedBookItem);
            assertNotNull(Database.loadById(Pay.class, 102L));
            assertNotNull(Database.loadById(Pay.class, 103L));
        } finally {
            StandInServer.stop();
        }
    }

    /**
     * Pressing done on the field submits the code. The progress view must show at once, then be
     * awaited until it hides when the answer arrives, after which the status is expected to be
     * visible.
     */
    private void send(View promo, String code) {
        EditText input = promo.findViewById(R.id.promo_code);
        TextView status = promo.findViewById(R.id.promo_status);
        View progress = promo.findViewById(R.id.promo_progress);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Db.await(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}

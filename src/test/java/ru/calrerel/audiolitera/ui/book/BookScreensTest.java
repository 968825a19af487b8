/*
 * Tests the book list screens (genre, search, bookmarks, paid and listened books) on a small
 * catalogue that the database receives before each test, together with an AudioService that has
 * been started and reported ready. Each screen is attached by itself to a plain AppCompatActivity,
 * and the test waits until the screen's loads finish. The screen's list is then laid out tall
 * enough to bind its rows, and each row is read as its item class name plus the title it shows, so
 * whole screens compare as lists of strings. These static helpers are shared with BookPageTest.
 * The hosted activity and the service are torn down after each test, before the database closes.
 */
package ru.calrerel.audiolitera.ui.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.JoinGenresWithBanners;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.database.entities.SortedBookByDate;
import ru.calrerel.audiolitera.database.entities.Tag;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.widgets.SearchTagsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list screens hosted in an activity with the audio service bound, on a catalogue inserted
 * here: each screen's rows as its loader builds them from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BookScreensTest {

    // Not a genre of the stand-in server's catalogue: the genre page's sort refresh finds nothing
    // there and leaves the sorts inserted here.
    static final long GENRE = 901;

    /**
     * The application context, used to start the service and to read strings and colors.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> service;
    /**
     * Static because host is static; it holds the activity created by the latest host call, which
     * stop() destroys.
     */
    private static ActivityController<AppCompatActivity> hosted;

    @Before
    public void fillCatalogueAndStartService() {
        // Waits until the database is open, and fails the test at once if it never opens.
        assertTrue(Db.awaitInit());
        DaoFacade.save(Genre.class, new Genre(GENRE, Genre.TYPE_DEFAULT, "Фантастика", null, null, null, false, 1, null, null));
        // Ids 1, 2, 3 get the titles Бета, Альфа, Гамма, so ordering by date, by title and by id
        // each gives a different sequence.
        DaoFacade.saveAll(Book.class, Arrays.asList(book(1, "Бета"), book(2, "Альфа"), book(3, "Гамма")));
        List<Audio> audios = new ArrayList<>();
        for (long b = 1; b <= 3; b++) {
            // Audio ids follow b * 10 + i: book 2's first chapter is 21, and book 3's second is
            // 32; the played and bookmarked audios below use these ids.
            for (long i = 1; i <= 4; i++) audios.add(new Audio(b * 10 + i, b * 10 + i, "Глава " + i, 1, 0L, 60L, Audio.TYPE_FRAGMENT, (int) i, false, false, b));
        }
        DaoFacade.saveAll(Audio.class, audios);
        // Date order for the genre: book 3 first, then 1, then 2, which is the genre page's
        // default order.
        DaoFacade.saveAll(SortedBookByDate.class, Arrays.asList(new SortedBookByDate(null, 3L, GENRE, 1),
                new SortedBookByDate(null, 1L, GENRE, 2), new SortedBookByDate(null, 2L, GENRE, 3)));
        // One banner joined to the genre gives the genre page its banner slider row.
        DaoFacade.save(Banner.class, new Banner(1L, "Новинки месяца", 5L, 1));
        DaoFacade.save(JoinGenresWithBanners.class, new JoinGenresWithBanners(null, GENRE, 1L, 1));
        // Tag 1 is on books 1 and 2, and tag 2 on book 1 only.
        DaoFacade.saveAll(Tag.class, Arrays.asList(new Tag(1L, "Фантастика"), new Tag(2L, "космос")));
        DaoFacade.saveAll(TagBookV2.class, Arrays.asList(new TagBookV2(null, 1L, 1L), new TagBookV2(null, 1L, 2L),
                new TagBookV2(null, 2L, 1L)));
        // Creator of book 3, which the search for "Гам" finds along with the book Гамма.
        DaoFacade.save(Creator.class, new Creator(null, 0, "Гамов", 3L, null));

        service = Start.offerAudioService(new Intent(app, AudioService.class));
        AudioService audioService = service.get();
        boolean[] ready = {false};
        audioService.addReadyListener(() -> ready[0] = true);
        // Blocks until the ready listener fires, so the player can be used in the tests.
        Db.await(() -> ready[0]);
    }

    @After
    public void stop() {
        // A shown screen stays a listener of the player and the purchases until it is destroyed.
        if (hosted != null) hosted.pause().stop().destroy();
        // Cleared so a test that hosts nothing does not destroy the previous test's activity
        // again.
        hosted = null;
        // The service goes before the database it uses is closed.
        service.destroy();
        Db.close();
    }

    static Book book(long id, String title) {
        return book(id, GENRE, title);
    }

    static Book book(long id, long genre, String title) {
        // The description is derived from the title; apart from the id, which also fills the int
        // argument, every other value is the same for all books.
        return new Book(id, genre, title, null, null, "Описание " + title, (int) id, 1L, 1, 4000L, 240L, null, false, false, false, null, null);
    }

    /** Shows the fragment in a plain activity and waits until its loads have finished. */
    static <T extends BookListFragment> T host(T fragment) {
        // A new activity on every call, replacing the previous value of hosted.
        hosted = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = hosted.get();
        // commitNow attaches the fragment synchronously, so its view exists when awaitLoaded reads
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitLoaded(fragment);
        return fragment;
    }

    static void awaitLoaded(BookListFragment fragment) {
        // Both conditions must hold: the fragment reports ready, and its loader_container is GONE.
        Db.await(() -> fragment.isReady() && fragment.getView().findViewById(R.id.loader_container).getVisibility() == View.GONE);
    }

    /** Each row as its item class, with the title its view shows where it has one. */
    static List<String> rows(BookListFragment fragment) {
        // The exact 12000-pixel-tall layout gives the RecyclerView room to bind a holder for every
        // row of these short lists, so their titles can be read.
        RecyclerView list = fragment.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 12000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            String row = fragment.getAdapter().getItem(i).getClass().getSimpleName();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no bound holder or no title view is listed by its class name alone.
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            rows.add(title == null ? row : row + " " + title.getText());
        }
        return rows;
    }

    @Test
    public void genrePageShowsBannersTagsSortAndBooksAndResortsOnChoice() {
        // By default the books follow SortedBookByDate: Гамма (3), Бета (1), then Альфа (2).
        GenreFragment genre = host(GenreFragment.newInstance(GENRE));
        assertEquals(Arrays.asList("LayoutItem", "BannerSliderItem", "TagsItem", "ChoiceItem Фантастика",
                "BookItem Гамма", "BookItem Бета", "BookItem Альфа", "LayoutItem"), rows(genre));

        // The sort chooser: the second entry of sort_rubric orders the books by title.
        int choice = rows(genre).indexOf("ChoiceItem Фантастика");
        // Opens the sort dialog from the chooser row's sort button.
        genre.getRecyclerView().findViewHolderForAdapterPosition(choice).itemView.findViewById(R.id.btnSort).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects entry 1 of the dialog's list before confirming.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        awaitLoaded(genre);
        // The reload is asynchronous, so this polls until Альфа appears above Бета.
        Db.await(() -> rows(genre).contains("BookItem Альфа") && rows(genre).indexOf("BookItem Альфа") < rows(genre).indexOf("BookItem Бета"));
        // Title order fills rows 4 to 6, after the layout, banner slider, tags and chooser rows.
        assertEquals(Arrays.asList("BookItem Альфа", "BookItem Бета", "BookItem Гамма"), rows(genre).subList(4, 7));
    }

    @Test
    public void searchShowsBooksCreatorsAndTagsOfTheQueryAndRecentTagsForNone() {
        // "Гам" matches the book Гамма and the creator Гамов, each under its own header.
        SearchFragment search = host(SearchFragment.newInstance("Гам"));
        assertEquals(Arrays.asList("CollectionHeaderItem Книги", "BookItem Гамма",
                "CollectionHeaderItem Авторы, чтецы", "SearchCreatorItem Гамов"), rows(search));

        // "кос" matches only the tag космос, so the books and creators sections disappear.
        search.search("кос", true, true);
        awaitLoaded(search);
        Db.await(() -> rows(search).contains("SearchTagItem"));
        assertEquals(Arrays.asList("CollectionHeaderItem Жанры и теги", "SearchTagItem"), rows(search));

        // An empty query hides the result list and shows the recent tags instead, here two of
        // them.
        search.search("", true, true);
        SearchTagsView tags = search.getView().findViewById(R.id.search_tags_view);
        Db.await(() -> tags.getChildCount() == 2);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.tags_root_container).getVisibility());
        assertEquals(View.GONE, search.getRecyclerView().getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookmarksListBooksAndPlacesAndTellWhenThereAreNone() {
        // With no bookmarks saved, the empty text is shown.
        BookmarksFragment empty = host(new BookmarksFragment());
        TextView emptyText = empty.getView().findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(app.getString(R.string.empty_text_for_bookmarks), emptyText.getText().toString());
        // The empty text must reach a contrast of at least 4.5 to 1 against the background color.
        assertTrue("readable on the screen", ColorUtils.calculateContrast(emptyText.getCurrentTextColor(), app.getColor(R.color.background)) >= 4.5);

        // Marks book 2, Альфа, as a bookmark.
        BookExtraData mark = BookExtraData.createIfNotExists(DaoFacade.loadById(Book.class, 2L));
        mark.setIsBookmark(true);
        Database.save(BookExtraData.class, mark);
        // A place in audio 32, which by the b * 10 + i numbering is book 3's "Глава 2".
        Database.save(Track.class, new Track(null, 32L, 42));
        // Hosted again so that its load sees the rows saved above.
        BookmarksFragment bookmarks = host(new BookmarksFragment());
        assertEquals(Arrays.asList("LayoutItem", "BookmarkTitleItem", "CollectionHeaderItem Книги", "BookmarkItem Альфа",
                "CollectionHeaderItem Места", "TrackItem Глава 2", "LayoutItem"), rows(bookmarks));
        // The list's title row shows no second "Книги" above the section header
        RecyclerView list = bookmarks.getRecyclerView();
        // Counts the child rows whose text contains "Книги"; only the section header should match,
        // not the title row as well.
        int books = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (Start.findText(list.getChildAt(i), "Книги") != null) books++;
        assertEquals(1, books);

        // A closed row shows only its main view; swiped open, the remove button beside it
        SwipeRevealLayout row = (SwipeRevealLayout) bookmarks.getRecyclerView().findViewHolderForAdapterPosition(3).itemView;
        // Position 3 is the Альфа bookmark; while the row is closed, the sampled edge shows the
        // background color.
        assertEquals(app.getColor(R.color.background), rightEdge(row));
        row.open(false);
        // Once open without animation, the same pixel shows the highlight color of the revealed
        // button.
        assertEquals(app.getColor(R.color.highlight), rightEdge(row));
    }

    /**
     * Draws the row into a bitmap and samples the pixel two in from the right edge at mid-height;
     * this test's NATIVE graphics mode makes the drawing real.
     */
    private static int rightEdge(View row) {
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap.getPixel(row.getWidth() - 2, row.getHeight() / 2);
    }

    @Test
    public void paidBooksListThePromoRowAndPurchasesNewestFirst() {
        // Book 1 is bought at time 1000 and book 3 at time 2000, so newest first puts Гамма before
        // Бета, after the promo row.
        Database.save(Pay.class, new Pay(1L, new Date(1000), false, false));
        Database.save(Pay.class, new Pay(3L, new Date(2000), true, false));
        PaidBooksFragment paid = host(new PaidBooksFragment());
        List<String> rows = rows(paid);
        assertEquals(Arrays.asList("PromoItem", "PurchasedBookItem Гамма", "PurchasedBookItem Бета"), rows.subList(0, 3));
    }

    @Test
    public void listenedBooksShowInMyBooksTheLastFirstEachOnce() {
        // Every media source gets a duration of 60 000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Plays audio 21 (book 2), then 11 and 12 (both book 1); the book played last comes first,
        // and book 1 appears only once.
        for (long audio : new long[]{21, 11, 12}) service.get().getPlayer().play(DaoFacade.loadById(Audio.class, audio));
        WatchedBooksFragment watched = host(new WatchedBooksFragment());
        // Book 3 was never played, so it is absent.
        assertEquals(Arrays.asList("BookItem Бета", "BookItem Альфа", "LayoutItem"), rows(watched));
    }
}

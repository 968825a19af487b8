package ru.calrerel.audiolitera.ui.book;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Tag;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The book page opened as a book click opens it in the running app: control panel, the first
 * audios with a "more" row that opens all, description, tags, then related books page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BookPageTest {

    // A genre the stand-in server's catalogue has too, so a catalogue update at the app's start
    // keeps it.
    private static final long GENRE = 2, BOOK = 9001;

    /**
     * This stays null if the test fails before launch, so close() checks it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // A started MainActivity stays on the event bus until it stops.
        if (controller != null) controller.pause().stop().destroy();
        Db.close();
    }

    @Test
    public void bookPageShowsPanelAudiosDescriptionTagsAndPagesOfRelatedBooks() throws Exception {
        // Wait for the database to be ready before saving rows into it.
        assertTrue(Db.awaitInit());
        DaoFacade.save(Genre.class, new Genre(GENRE, Genre.TYPE_DEFAULT, "Фантастика", null, null, null, false, 1, null, null));
        List<Book> books = new ArrayList<>();
        // There are 41 books in one genre, more than two pages of 15 related books. Ids run 9001
        // to 9041.
        for (long id = BOOK; id <= BOOK + 40; id++) books.add(BookScreensTest.book(id, GENRE, "Книга " + id));
        DaoFacade.saveAll(Book.class, books);
        List<Audio> audios = new ArrayList<>();
        // Audio ids are BOOK * 10 + i, for example 90011 to 90014, with positions 1 to 4.
        for (long i = 1; i <= 4; i++) audios.add(new Audio(BOOK * 10 + i, BOOK * 10 + i, "Глава " + i, 1, 0L, 60L, Audio.TYPE_FREE, (int) i, false, false, BOOK));
        DaoFacade.saveAll(Audio.class, audios);
        DaoFacade.save(Tag.class, new Tag(901L, "космос"));
        DaoFacade.save(TagBookV2.class, new TagBookV2(null, 901L, BOOK));

        controller = Start.launch(Start.launcherIntent());
        MainActivity activity = controller.get();
        // Code 5 with a book opens its page, as a book click does.
        EventBus.getDefault().post(new EventMessage(5, DaoFacade.loadById(Book.class, BOOK)));
        BookPlaylistFragment[] page = {null};
        // The page counts as found only once its view exists and it reports ready.
        Db.await(() -> (page[0] = find(activity)) != null && page[0].isReady());
        BookPlaylistFragment playlist = page[0];
        BookScreensTest.awaitLoaded(playlist);

        List<String> rows = BookScreensTest.rows(playlist);
        // Only three of the four audios come before "more".
        assertEquals(Arrays.asList("LayoutItem", "BookControlPanelItem", "AudioItem", "AudioItem", "AudioItem", "MoreItem",
                "BookDescriptionItem", "TagsItem", "CollectionHeaderItem"), names(rows).subList(0, 9));
        assertEquals(Arrays.asList("BookControlPanelItem Книга 9001", "AudioItem Глава 1"), rows.subList(1, 3));
        // The first page holds 15 related books.
        assertEquals(15, Collections.frequency(names(rows), "BookItem"));
        // The related books' "more" is always second to last, before the closing layout row.
        assertEquals(Arrays.asList("MoreItem", "LayoutItem"), rows.subList(rows.size() - 2, rows.size()));

        // "more" under the audios lists all of them in place of the first three
        click(playlist, 5);
        // Row 5 stops being "more" once all four audios are listed.
        Db.await(() -> !BookScreensTest.rows(playlist).get(5).equals("MoreItem"));
        assertEquals(Arrays.asList("AudioItem Глава 1", "AudioItem Глава 2", "AudioItem Глава 3", "AudioItem Глава 4",
                "BookDescriptionItem"), BookScreensTest.rows(playlist).subList(2, 7));

        // each "more" under the related books adds the next page of 15, the second one too
        for (int pages = 2; pages <= 3; pages++) {
            int more = BookScreensTest.rows(playlist).size() - 2;
            click(playlist, more);
            // Before page 2 there are 15 books shown, and before page 3 there are 30. The wait
            // needs more than that.
            int shown = 15 * (pages - 1);
            Db.await(() -> Collections.frequency(names(BookScreensTest.rows(playlist)), "BookItem") > shown);
        }

        // past the last page (a fourth one when the app's catalogue update has brought its books),
        // scrolling to the end of the list loads no more and keeps every row
        List<String> end;
        // Keep clicking "more" until the second-to-last row is no longer a "more" row.
        while ((end = BookScreensTest.rows(playlist)).get(end.size() - 2).equals("MoreItem")) {
            int before = Collections.frequency(names(end), "BookItem");
            click(playlist, end.size() - 2);
            Db.await(() -> Collections.frequency(names(BookScreensTest.rows(playlist)), "BookItem") > before);
        }
        RecyclerView list = playlist.getRecyclerView();
        // The list is measured and laid out by hand at a fixed size so scrollBy has bounds to move
        // within.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 100_000);
        Start.idleFor(500);
        assertEquals(names(end), names(BookScreensTest.rows(playlist)));
    }

    private static BookPlaylistFragment find(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookPlaylistFragment && f.getView() != null) return (BookPlaylistFragment) f;
        }
        return null;
    }

    private static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        // Each row string starts with its item class name, followed by a space and its text.
        for (String row : rows) names.add(row.split(" ")[0]);
        return names;
    }

    private static void click(BookPlaylistFragment playlist, int position) {
        BookScreensTest.rows(playlist);
        // findViewHolderForAdapterPosition only returns rows that are laid out, so the row at this
        // position must be on screen.
        View row = playlist.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
    }
}

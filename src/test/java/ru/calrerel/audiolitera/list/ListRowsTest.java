/*
 * Robolectric tests that put AudioListAdapter in a RecyclerView inside a fragment and check each
 * row's bound text, what its clicks post or call, and which rows receive player events. setUp
 * fills the database with one genre, three books, two creators and one tag with its book links. It
 * then offers the audio service, attaches the fragment, waits for the service and registers the
 * test on the default EventBus, so onEvent collects every EventMessage a row posts. show builds a
 * fresh adapter for each scenario and lays the list out at a chosen height, and that height
 * decides which positions get views. row and text then read those views by adapter position.
 */
package ru.calrerel.audiolitera.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.lujun.androidtagview.TagContainerLayout;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Tag;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.items.BookItem;
import ru.calrerel.audiolitera.items.BookRowsTest.RowsActivity;
import ru.calrerel.audiolitera.items.ChoiceItem;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.CreatorItem;
import ru.calrerel.audiolitera.items.GenreItem;
import ru.calrerel.audiolitera.items.LayoutItem;
import ru.calrerel.audiolitera.items.SearchCreatorItem;
import ru.calrerel.audiolitera.items.SearchMoreItem;
import ru.calrerel.audiolitera.items.SearchTagItem;
import ru.calrerel.audiolitera.items.TagsItem;
import ru.calrerel.audiolitera.list.mappers.BookListMapper;
import ru.calrerel.audiolitera.list.mappers.CreatorListMapper;
import ru.calrerel.audiolitera.list.mappers.TagListMapper;
import ru.calrerel.audiolitera.ui.book.AudioBaseFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Genre, creator, tag, search and sort rows as AudioListAdapter binds them in a fragment's list. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    /**
     * The fragment's whole view is one RecyclerView with a linear layout manager, so the tests can
     * measure and lay it out by hand.
     */
    public static class RowsFragment extends AudioBaseFragment {
        RecyclerView list;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            // The player-events test scrolls rows away and expects the adapter to let go of them
            // at once, which happens only if none are kept in the view cache.
            list.setItemViewCacheSize(0); // a row scrolled away is recycled at once
            return list;
        }
    }

    /** A row that counts the player events it is told of and keeps whether it is bound. */
    static class Row extends LayoutItem implements PlaybackManager.PlaybackListener {
        /**
         * Raised only by onTrackStarted; every other player callback does nothing, so this counts
         * track starts alone.
         */
        int started;
        /**
         * Holds the value of the last setSelected call, which the player-events test reads after
         * scrolling.
         */
        boolean selected;

        Row() {
            // The layout only gives the row a view to bind; the tests read this row's fields, not
            // its content.
            super(R.layout.bottom_empty_item);
        }

        @Override public void setSelected(boolean selected) { this.selected = selected; }
        @Override public void onTrackStarted(QueueItem item) { started++; }
        @Override public void onPositionChanged(QueueItem item) { }
        @Override public void onTrackError(QueueItem item, String msg, int errorCode) { }
        @Override public void onTrackSelected(QueueItem item) { }
        @Override public void onSchedulerChanged(boolean active) { }
        @Override public void onSpeedChanged(float speed) { }
    }

    /**
     * Every EventMessage delivered to onEvent, in order of arrival; last() reads the newest.
     */
    private final List<EventMessage> posted = new ArrayList<>();
    private ActivityController<RowsActivity> controller;
    private RowsFragment fragment;
    private AudioListAdapter adapter;

    /**
     * EventBus's default thread mode delivers on the posting thread, so a message posted by a
     * click is in the list as soon as performClick returns.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        // The seeding below needs a ready database; the test stops here if initialisation does not
        // finish.
        assertTrue(Db.awaitInit());
        // Genre 1 is loaded by id in two of the tests.
        DaoFacade.save(Genre.class, new Genre(1L, Genre.TYPE_DEFAULT, "Детективы", 0xFF263238, 0xFFFFFFFF, 0xFFB0BEC5, false, 1, null, null));
        DaoFacade.saveAll(Book.class, Arrays.asList(book(101, "Тихий переулок"), book(102, "Дело о синей папке"), book(103, "Станция Полынь")));
        // The search test expects the second creator's name at position 7.
        DaoFacade.saveAll(Creator.class, Arrays.asList(new Creator(1L, 0, "Иван Левин", 101L, null), new Creator(2L, 1, "Олег Дымов", 101L, null)));
        DaoFacade.save(Tag.class, new Tag(1L, "детектив"));
        // Tag 1 gets three links, one of them to book 108, which has no Book row; the search test
        // still expects its tag row to read "3 книги".
        DaoFacade.saveAll(TagBookV2.class, Arrays.asList(new TagBookV2(null, 1L, 101L), new TagBookV2(null, 1L, 102L), new TagBookV2(null, 1L, 108L)));
        // Offered before the activity starts; the wait below checks that the fragment then holds
        // an AudioService.
        Start.offerAudioService(new Intent(RuntimeEnvironment.getApplication(), AudioService.class));
        controller = Robolectric.buildActivity(RowsActivity.class).setup();
        fragment = new RowsFragment();
        // commitNow runs onCreateView before setUp goes on, so fragment.list already exists when a
        // test calls show.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        Db.await(() -> fragment.getAudioService() != null);
        // Registering only after all setup means only events from the test itself are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus outlives this test instance; without unregistering, events from later
        // tests would still reach this instance.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        Db.close();
    }

    /**
     * Only id and title differ between the seeded books; id also fills two of the numeric fields.
     */
    private static Book book(long id, String title) {
        return new Book(id, 1L, title, "детектив;", null, null, (int) id, id, 1, null, null, null, false, false, false, null, "199");
    }

    /**
     * Copies the items into a resizable ArrayList rather than the fixed-size list Arrays.asList
     * returns, and replaces any adapter a previous call set.
     */
    private void show(int height, Object... items) {
        adapter = new AudioListAdapter(fragment, (LinearLayoutManager) fragment.list.getLayoutManager(), new ArrayList<>(Arrays.asList(items)));
        fragment.list.setAdapter(adapter);
        layout(height);
    }

    /**
     * Width is fixed at 1080 and height is exact. RecyclerView binds only the positions that fit
     * that height: 4000 fits every short list here, but 600 shows only the top of 40 rows. Calling
     * this again applies a pending scrollToPosition or notifyItemChanged.
     */
    private void layout(int height) {
        fragment.list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        fragment.list.layout(0, 0, 1080, height);
    }

    /**
     * Returns null for a position with no laid-out view, so callers ask only for positions the
     * current height shows.
     */
    private View row(int position) {
        return fragment.list.getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been posted yet, since it reads index size -
     * 1.
     */
    private EventMessage last() {
        return posted.get(posted.size() - 1);
    }

    /**
     * Lets a mapper's output be compared by its sequence of runtime classes rather than by item
     * contents.
     */
    private static List<Class<?>> classes(List<?> items) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object item : items) classes.add(item.getClass());
        return classes;
    }

    @Test
    public void searchResultsJoinAsHeadersRowsAndMore() {
        // The raw WHERE clause limits the result to the three seeded books.
        List<Book> books = DaoFacade.queryRaw(Book.class, "WHERE T._ID IN (101, 102, 103)");
        List<Creator> creators = DaoFacade.loadAll(Creator.class);
        // The first link saved in setUp, tag 1 to book 101.
        TagBookV2 tag = DaoFacade.loadAll(TagBookV2.class).get(0);
        // A one-element array so the lambda can raise the count of more-clicks.
        int[] more = {0};
        View.OnClickListener moreListener = v -> more[0]++;

        // As SearchFragment joins them: twelve more books, no more creators, tags already expanded.
        List<Object> items = new ArrayList<>();
        // From the expected list, the positions are: book header 0, books 1 to 3, more row 4,
        // creator header 5, creators 6 and 7, tag header 8, tag row 9. The text calls below use
        // these positions.
        items.addAll(new BookListMapper(false, 12, moreListener).map(books));
        items.addAll(new CreatorListMapper(false, 0, moreListener).map(creators));
        items.addAll(new TagListMapper(true, 2, moreListener).map(Arrays.asList(tag)));
        assertEquals(Arrays.asList(CollectionHeaderItem.class, BookItem.class, BookItem.class, BookItem.class, SearchMoreItem.class,
                CollectionHeaderItem.class, SearchCreatorItem.class, SearchCreatorItem.class,
                CollectionHeaderItem.class, SearchTagItem.class), classes(items));
        // A count alone still offers more, with no header above it.
        assertEquals(Arrays.asList(SearchMoreItem.class), classes(new TagListMapper(false, 3, moreListener).map(new ArrayList<>())));

        // Height 4000 lays out all ten rows, so row(9) is not null.
        show(4000, items.toArray());
        assertEquals("Книги", text(0, R.id.title));
        // The 12 given to BookListMapper appears in the more row's title.
        assertEquals("Ещё 12 книг", text(4, R.id.title));
        // The more row's click reaches moreListener exactly once.
        row(4).performClick();
        assertEquals(1, more[0]);
        assertEquals("Авторы, чтецы", text(5, R.id.title));
        assertEquals(creators.get(1).getName(), text(7, R.id.title));
        assertEquals("детектив", text(9, R.id.tag));
        assertEquals("3 книги", text(9, R.id.book_amount));
        // A search tag row posts code 1 with the tag's name as data.
        row(9).performClick();
        assertEquals(1, last().code);
        assertEquals("детектив", last().data);
    }

    @Test
    public void genreCreatorAndTagRowsPostTheirCodes() {
        Genre genre = DaoFacade.loadById(Genre.class, 1L);
        Creator creator = DaoFacade.loadAll(Creator.class).get(0);
        // Genre, creator and tags rows at positions 0, 1 and 2.
        show(4000, new GenreItem(genre), new CreatorItem(creator), new TagsItem(Arrays.asList("детектив", "город")));

        assertEquals("Детективы", text(0, R.id.title));
        row(0).performClick();
        assertEquals(0, last().code);
        // assertSame: the posted data is the very Genre instance the item was built with.
        assertSame(genre, last().data);
        row(1).performClick();
        // A creator row posts code 3 with its Creator as data.
        assertEquals(3, last().code);
        assertSame(creator, last().data);
        ((TagContainerLayout) row(2).findViewById(R.id.tag_container)).getChildAt(1).performClick();
        // A chip in the tags row posts code 1 with its own text, the same code a search tag row
        // uses.
        assertEquals(1, last().code);
        assertEquals("город", last().data);
    }

    @Test
    public void playerEventsReachOnlyTheBoundListenerRows() {
        // Forty rows at height 600, so only the first few positions are bound and position 39 is
        // not.
        Object[] items = new Object[40];
        for (int i = 0; i < items.length; i++) items[i] = new Row();
        // A GenreItem is not a PlaybackListener, so the event must still reach positions 0 and 2
        // on either side of it.
        items[1] = new GenreItem(DaoFacade.loadById(Genre.class, 1L)); // bound, but no listener
        Row first = (Row) items[0], third = (Row) items[2], last = (Row) items[39];
        show(600, items);

        // Bound listener rows 0 and 2 each count one start; row 39 is not bound and counts none.
        adapter.onTrackStarted(null);
        assertEquals(1, first.started);
        assertEquals(1, third.started);
        assertEquals(0, last.started);
        // A row rebound in place by a change is still one bound row.
        adapter.notifyItemChanged(0, "changed");
        layout(600);

        // With a view cache of zero, scrolling to the end and laying out again recycles the top
        // rows and binds the bottom ones, so the second event reaches only the last row.
        fragment.list.scrollToPosition(39);
        layout(600);
        adapter.onTrackStarted(null);
        assertEquals(1, first.started);
        assertEquals(1, last.started);
        // Each row scrolled away is let go, not the row at the holder's slot in the bound list.
        assertFalse(first.selected);
        // Both scrolled-away rows end with selected false and the bound last row true.
        assertFalse(third.selected);
        assertTrue(last.selected);
        // A holder this adapter never bound is let go without harm.
        adapter.onViewRecycled(new RecyclerView.ViewHolder(new View(fragment.getContext())) { });
    }

    @Test
    public void sortChoiceReachesItsSourceOnlyOnOk() {
        // Records each setSelection call; an empty list means the source was never written.
        List<Integer> chosen = new ArrayList<>();
        show(4000, new ChoiceItem("Популярное", R.array.sort_popular, new ChoiceItem.ChoiceSource() {
            // Reports 1 until something is chosen, then the latest choice, so reopening the dialog
            // shows the stored value.
            @Override public int getSelection() { return chosen.isEmpty() ? 1 : chosen.get(chosen.size() - 1); }
            @Override public void setSelection(int selection) { chosen.add(selection); }
        }));
        assertEquals("Популярное", text(0, R.id.title));

        // The dialog lists R.array.sort_popular and checks the position getSelection reports, 1
        // here.
        ListView choices = open().getListView();
        assertEquals("По прослушиваниям", choices.getAdapter().getItem(0).toString());
        assertEquals(1, choices.getCheckedItemPosition());
        // Picking an item and then cancelling must not reach setSelection.
        choices.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        // Runs any callbacks posted by the cancel before checking that nothing was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chosen.isEmpty());

        AlertDialog dialog = open();
        // Still 1: the cancelled pick left no trace in the source.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        // OK commits the picked item, giving exactly one setSelection call, with 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), chosen);
    }

    /**
     * Returns whichever dialog opened last; idling the main looper first lets the click's dialog
     * actually show.
     */
    private AlertDialog open() {
        row(0).findViewById(R.id.btnSort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

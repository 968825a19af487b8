/*
 * Runs MainActivity end to end against StandInServer, covering the catalogue update at start, the
 * event-bus action dispatcher, deep-link intents and the push notification path. The server is
 * started once for the whole class. Before each test the activity is launched and the test waits
 * until the database helper has reported an update and the splash fragment has left its container.
 * Every test therefore begins with a loaded catalogue and the first tab shown. After each test the
 * activity is run through destroy and the database is closed. Screens are checked as the top of
 * the navigation controller's current stack.
 */
package ru.calrerel.audiolitera.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.StandInServer;
import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioDao;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.gcm.NotificationExtender;
import ru.calrerel.audiolitera.ui.book.AudioBaseFragment;
import ru.calrerel.audiolitera.ui.book.BannerFragment;
import ru.calrerel.audiolitera.ui.book.BookPeopleFragment;
import ru.calrerel.audiolitera.ui.book.CreatorFragment;
import ru.calrerel.audiolitera.ui.book.GenreFragment;
import ru.calrerel.audiolitera.ui.book.GenresFragment;
import ru.calrerel.audiolitera.ui.book.InterestingFragment;
import ru.calrerel.audiolitera.ui.book.TagFragment;
import ru.calrerel.audiolitera.ui.dialogs.PayOrSubscribeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start against the stand-in server, the action dispatch and the deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // A single server for all tests of the class; each test's start-up update reads its
        // catalogue from it.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void launch() throws Exception {
        // A one-element array so that the lambda can set the flag; the first update callback sets
        // it, whatever its fromCache value.
        boolean[] updated = {false};
        // Registered before launch, so an update that arrives during start-up is still seen.
        DatabaseManager.getInstance().getHelper().addListener((fromCache, books) -> updated[0] = true);
        controller = Start.launch(Start.launcherIntent());
        activity = controller.get();
        // Both must hold: the catalogue has updated and splash_container no longer holds a
        // fragment; 120 is the limit handed to Start.await.
        Start.await(() -> updated[0] && activity.getSupportFragmentManager().findFragmentById(R.id.splash_container) == null, 120);
    }

    @After
    public void finish() {
        // Runs the rest of the lifecycle so the activity's stop and destroy handlers finish before
        // the next test launches another one.
        controller.pause().stop().destroy();
        // Closed after the activity that used it has been destroyed.
        Db.close();
    }

    private Fragment shown() {
        // The screen in front: the top of the current tab's stack.
        return activity.getNavController().getCurrentStack().peek();
    }

    @Test
    public void startBindsTheServiceUpdatesTheCatalogueAndShowsTheTabs() throws Exception {
        // Launch has bound the audio service to the activity.
        assertNotNull(activity.getAudioService());
        // Genre 2 and book 103 are absent until the start-up update writes the server's catalogue
        // into the database.
        Genre genre = DaoFacade.loadById(Genre.class, 2L);
        assertEquals("Фантастика", genre.getTitle());
        assertEquals("Станция Полынь", DaoFacade.loadById(Book.class, 103L).getTitle());

        // Four tabs, with the first showing InterestingFragment.
        assertEquals(4, activity.getBottomBar().getItems().size());
        assertTrue(shown() instanceof InterestingFragment);
        // Selects tab 1 without animation, then idles so the switch can commit.
        activity.getBottomBar().selectTabAtPosition(1, false);
        Start.idleFor(200);
        assertTrue(shown() instanceof GenresFragment);
        assertTrue(shown().isVisible());
    }

    @Test
    public void dispatcherOpensTheTagPageAndSharesABook() throws Exception {
        // Code 1 with a tag string opens a TagFragment above the tab's root, hence a stack of two.
        EventBus.getDefault().post(new EventMessage(1, "космос"));
        Start.idleFor(200);
        assertTrue(shown() instanceof TagFragment);
        assertEquals(2, activity.getNavController().getCurrentStack().size());

        // Storage was denied before: the book is shared without its cover
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Code 37 with a book shares it; with the rationale flag set, the shared text still names
        // the book.
        Book book = DaoFacade.loadById(Book.class, 103L);
        assertTrue(shared(37, book).getStringExtra(Intent.EXTRA_TEXT).contains("Станция Полынь"));

        // After the permission is granted, the same share is checked again and its text still
        // carries the title.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shared(37, book).getStringExtra(Intent.EXTRA_TEXT).contains("Станция Полынь"));
    }

    /** Posts a share event and returns the intent the chooser it starts offers. */
    private Intent shared(int code, Object data) throws Exception {
        // The chooser starts asynchronously, so the next started activity is polled for until one
        // appears.
        EventBus.getDefault().post(new EventMessage(code, data));
        Intent[] chooser = {null};
        // The assignment inside the condition keeps the intent that the poll found.
        Start.await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null, 30);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual share intent under EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void dispatcherOpensPagesOfRowsTheCatalogueNoLongerHasWithAnEmptyTitle() throws Exception {
        // Rows with id 9999, one per page kind, are never saved, so the catalogue has none of
        // them.
        Object[] gone = {new Genre(9999L, Genre.TYPE_DEFAULT, "Нет", null, null, null, false, 1, null, null),
                new Banner(9999L, "Нет", 5L, 1), new Creator(9999L, 0, "Нет", 103L, null),
                new Book(9999L, 2L, "Нет", null, null, null, 1, 1L, 1, 0L, 0L, null, false, false, false, null, null)};
        // codes[i] is posted with gone[i], and pages[i] is the screen expected for that pair.
        int[] codes = {0, 2, 3, 6};
        Class<?>[] pages = {GenreFragment.class, BannerFragment.class, CreatorFragment.class, BookPeopleFragment.class};
        for (int i = 0; i < codes.length; i++) {
            EventBus.getDefault().post(new EventMessage(codes[i], gone[i]));
            Start.idleFor(200);
            assertTrue(pages[i].isInstance(shown()));
            // A page opened for a missing row shows an empty title instead of the title of the
            // object it was passed.
            assertEquals("", ((AudioBaseFragment) shown()).getFragmentTitle());
        }
    }

    @Test
    public void anUnboughtBooksAudioAsksToPayOrSubscribeBeforePlayingOrDownloading() throws Exception {
        // The first audio of book 103 whose IsFree value is TYPE_FREE; playing or downloading it
        // is still gated behind the dialog.
        Audio audio = DaoFacade.queryBuilder(Audio.class).where(AudioDao.Properties.BookId.eq(103L), AudioDao.Properties.IsFree.eq(Audio.TYPE_FREE)).list().get(0);
        activity.getAudioService().getPlayer().play(audio);
        Start.idleFor(200);
        // The dialog's title argument tells the listen case apart from the download case.
        assertEquals(R.string.pay_or_subscribe_dialog_listen_title, payOrSubscribeTitle());
        // The player did not start.
        assertFalse(activity.getAudioService().getPlayer().isPlaying());

        // Code 10 with the same audio asks for a download, which is gated in the same way under
        // the download title.
        EventBus.getDefault().post(new EventMessage(10, audio));
        Start.idleFor(200);
        assertEquals(R.string.pay_or_subscribe_dialog_download_title, payOrSubscribeTitle());
    }

    /** The title of the pay-or-subscribe dialog shown last. */
    private int payOrSubscribeTitle() {
        // Stays 0 when no PayOrSubscribeDialog is present; with several, the last one in the
        // fragment list wins.
        int title = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayOrSubscribeDialog) title = f.getArguments().getInt("arg_title_id");
        }
        return title;
    }

    @Test
    public void deepLinkOpensItsScreen() throws Exception {
        // The search string is given capitalised; the assertion below finds it lower-cased in the
        // page's arguments.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("audiolitera://open?type=tag&searchString=Космос"));
        link.putExtra("DEEPLINK", true);
        // Handed to the running activity as a new intent, not through a fresh launch.
        controller.newIntent(link);
        Start.idleFor(500);
        assertTrue(shown() instanceof TagFragment);
        assertEquals("космос", shown().getArguments().getString("arg_tag"));

        // A link to what the catalogue lacks is retried after an update, then dropped with a toast.
        controller.newIntent(new Intent(link).setData(Uri.parse("audiolitera://open?type=tag&searchString=нет-такого")));
        // While the link waits on a catalogue update, a progress dialog is showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Start.await(() -> "Не удалось перейти по ссылке".equals(ShadowToast.getTextOfLatestToast()), 60);
        // The dialog is closed once the toast has appeared.
        assertFalse(progress.isShowing());
        // The failed link pushed nothing, so the stack still holds the root and the earlier tag
        // page.
        assertEquals(2, activity.getNavController().getCurrentStack().size());

        // A search link opens the search with its query's results; closing the search removes them
        controller.newIntent(new Intent(link).setData(Uri.parse("audiolitera://open?type=search&searchString=Станция")));
        // Search results render into search_container, and the title is polled for because the
        // search completes asynchronously.
        View results = activity.findViewById(R.id.search_container);
        Start.await(() -> Start.findText(results, "Станция Полынь") != null, 30);
        ((MaterialSearchView) activity.findViewById(R.id.search_view)).closeSearch();
        Start.idleFor(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.search_container));
    }

    @Test
    public void aPushIsShownWithTheAppsIconAndItsTapOpensTheLinkedPage() throws Exception {
        // The push library finds the app's extender by its action and hands it the push
        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(activity.getPackageName());
        // resolveService finds NotificationExtender for this action in this package; with no match
        // it would return null and this line would throw.
        assertEquals(NotificationExtender.class.getName(), activity.getPackageManager().resolveService(extender, 0).serviceInfo.name);
        Intent push = new Intent(extender).setData(Uri.parse("audiolitera://open?type=tag&searchString=Космос"))
                .putExtra("TITLE", "Новое о космосе").putExtra("MESSAGE", "Откройте подборку");
        // Runs the service's create and start command with the push intent, as the library would
        // deliver it.
        Robolectric.buildService(NotificationExtender.class, push).create().startCommand(0, 1);

        // The first notification posted, which is the one this push produced.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertNotNull(notification.getLargeIcon());
        // The intent saved behind the notification's content PendingIntent carries the push's link
        // unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(push.getData(), tap.getData());

        // The push's title and message ask before the page opens
        controller.newIntent(tap);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the link opens the same tag page that a direct link opens.
        Start.idleFor(500);
        assertTrue(shown() instanceof TagFragment);
    }
}

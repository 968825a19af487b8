package ru.calrerel.audiolitera.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.ui.book.GenresFragment;
import ru.calrerel.audiolitera.ui.book.InterestingFragment;
import ru.calrerel.audiolitera.ui.book.TagFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start against the stand-in server, the action dispatch and the deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void launch() throws Exception {
        boolean[] updated = {false};
        DatabaseManager.getInstance().getHelper().addListener((fromCache, books) -> updated[0] = true);
        controller = Start.launch(Start.launcherIntent());
        activity = controller.get();
        Start.await(() -> updated[0] && activity.getSupportFragmentManager().findFragmentById(R.id.splash_container) == null, 120);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        Db.close();
    }

    private Fragment shown() {
        return activity.getNavController().e().peek();
    }

    @Test
    public void startBindsTheServiceUpdatesTheCatalogueAndShowsTheTabs() throws Exception {
        assertNotNull(activity.getAudioService());
        Genre genre = DaoFacade.loadById(Genre.class, 2L);
        assertEquals("Фантастика", genre.getTitle());
        assertEquals("Станция Полынь", DaoFacade.loadById(Book.class, 103L).getTitle());

        assertEquals(4, activity.getBottomBar().getItems().size());
        assertTrue(shown() instanceof InterestingFragment);
        activity.getBottomBar().selectTab(1, false);
        Start.idleFor(200);
        assertTrue(shown() instanceof GenresFragment);
        assertTrue(shown().isVisible());
    }

    @Test
    public void dispatcherOpensTheTagPageAndSharesABook() throws Exception {
        EventBus.getDefault().post(new EventMessage(1, "космос"));
        Start.idleFor(200);
        assertTrue(shown() instanceof TagFragment);
        assertEquals(2, activity.getNavController().e().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().post(new EventMessage(37, DaoFacade.loadById(Book.class, 103L)));
        Intent[] chooser = {null};
        Start.await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null, 30);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Станция Полынь"));
    }

    @Test
    public void deepLinkOpensItsScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("audiolitera://open?type=tag&searchString=Космос"));
        link.putExtra("DEEPLINK", true);
        controller.newIntent(link);
        Start.idleFor(500);
        assertTrue(shown() instanceof TagFragment);
        assertEquals("космос", shown().getArguments().getString("arg_tag"));

        // A link to what the catalogue lacks is retried after an update, then dropped with a toast.
        controller.newIntent(new Intent(link).setData(Uri.parse("audiolitera://open?type=tag&searchString=нет-такого")));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Start.await(() -> "Не удалось перейти по ссылке".equals(ShadowToast.getTextOfLatestToast()), 60);
        assertFalse(progress.isShowing());
        assertEquals(2, activity.getNavController().e().size());
    }
}

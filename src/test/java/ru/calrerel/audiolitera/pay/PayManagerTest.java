/*
 * Robolectric tests of PayManager, the pay screens and the log-in dialogs, run against
 * StandInServer, which starts once per class and gets a POST to test/reset before each test. Some
 * tests seed books directly and use a bare HostActivity. Two tests start MainActivity through
 * launchApp and drive the whole card-order and log-in flows, waiting with Db.await for toasts,
 * dialogs and started intents. PayManager is one shared instance, so closeApp destroys any
 * launched app, detaches the manager and closes the database after each test. Helpers find a
 * fragment by type, find the first EditText in a view tree, fill and submit the log-in dialog, and
 * read the answer to a password reset.
 */
package ru.calrerel.audiolitera.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Date;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.StandInServer;
import ru.calrerel.audiolitera.Start;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.ui.PayDiffActivity;
import ru.calrerel.audiolitera.ui.activities.PayOrSubscribeActivity;
import ru.calrerel.audiolitera.ui.dialogs.AuthAfterPurchaseDialog;
import ru.calrerel.audiolitera.ui.dialogs.LogInDialog;
import ru.calrerel.audiolitera.ui.dialogs.PayChoiceDialog;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric, toasts, dialogs and started activities are read through its shadows rather
 * than from a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /** A plain host for the dialogs. */
    public static class HostActivity extends AppCompatActivity {
    }

    /**
     * The same instance serves every test, so state it holds, such as the attached activity, would
     * carry over without detach in closeApp.
     */
    private final PayManager payManager = PayManager.getInstance();
    /**
     * JUnit makes a new instance for each test, so this is null unless the running test called
     * launchApp.
     */
    private ActivityController<MainActivity> app;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class; its state carries from test to test except for what
        // test/reset undoes.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void startApp() throws Exception {
        // The tests that follow expect store calls to fail or find nothing, as
        // theStoreLeavesABookUnpaid shows.
        Start.withoutStore();
        StandInServer.request("POST", "test/reset");
        AppPreferences.setUserEmail("");
    }

    @After
    public void closeApp() {
        // Destroy the activity before detaching the manager and closing the database it may still
        // use.
        if (app != null) app.pause().stop().destroy();
        payManager.detach();
        Db.close();
    }

    /**
     * The last argument is the price the pay screen shows on its button, "Купить за 149 ₽"; the
     * flag passed as isFree decides access without any Pay row.
     */
    private static Book saveBook(long id, boolean isFree) {
        Book book = new Book(id, 1L, "Книга " + id, "", "", "", 1, id, 1, 0L, 0L, "book_" + id, isFree, false, false, null, "149");
        DaoFacade.save(Book.class, book);
        return book;
    }

    /**
     * Lets the tests compare toasts and dialogs with the app's own strings rather than literals.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void theStoreLeavesABookUnpaid() {
        assertTrue(Db.awaitInit());
        Book book = saveBook(101L, false);
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        payManager.setActivity(activity);
        // A book that is not free and has no Pay row cannot be accessed.
        assertFalse(payManager.canAccess(book));

        // Billing info is loaded before the purchase calls; both the subscription and the book
        // purchase end in the pay_error toast.
        payManager.loadBillingInfo();
        payManager.subscribe(PayManager.SubscribeType.stMonth);
        Db.await(() -> text(R.string.pay_error).equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first toast so the next wait sees a pay_error from buyBook, not the one left
        // by subscribe.
        ShadowToast.reset();
        payManager.buyBook(book);
        Db.await(() -> text(R.string.pay_error).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(payManager.canAccess(book));
        // A null book gives false rather than an exception.
        assertFalse(payManager.canAccess((Book) null));
        // Pay rows are keyed by book id, and the failed purchase wrote none for book 101.
        assertNull(Database.loadById(Pay.class, 101L));
    }

    @Test
    public void payOrSubscribeScreenShowsItsBookOrClosesWithoutOne() {
        assertTrue(Db.awaitInit());
        saveBook(104L, false);
        // The book id comes in the arg_book_id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrSubscribeActivity.class).putExtra("arg_book_id", 104L);
        PayOrSubscribeActivity screen = Robolectric.buildActivity(PayOrSubscribeActivity.class, intent).setup().get();
        TextView header = screen.findViewById(R.id.tv_book_title);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(header.isShown() && header.getText().toString().contains("Книга 104"));
        assertEquals("Купить за 149 ₽", ((TextView) screen.findViewById(R.id.pay_book_btn)).getText().toString());
        // The toolbar shows, and its back icon closes the screen
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        // The toolbar's navigation icon is an ImageButton child, so every ImageButton child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
        // Started without a book id, the screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(PayOrSubscribeActivity.class).setup().get().isFinishing());
    }

    @Test
    public void accessComesFromPayRowsAndFreeBooksAndRestoreKeepsThem() {
        assertTrue(Db.awaitInit());
        Book bought = saveBook(102L, false);
        Book free = saveBook(106L, true);
        Book other = saveBook(103L, false);
        // A promo code's purchase, saved as PromoHolder does
        Database.save(Pay.class, new Pay(102L, new Date(), true, false));

        // There is no store to restore from, so this ends in pay_restore_none; the Pay row written
        // above must survive it.
        payManager.restorePurchases();
        Db.await(() -> text(R.string.pay_restore_none).equals(ShadowToast.getTextOfLatestToast()));

        // Access comes from the Pay row for book 102 and from isFree for book 106; book 103 has
        // neither.
        assertTrue(payManager.canAccess(bought));
        assertTrue(payManager.canAccess(free));
        assertFalse(payManager.canAccess(other));
        // A free book is accessible but does not count as bought.
        assertFalse(payManager.isBookBought(free));
    }

    /** The app started against the stand-in, its catalogue updated and the splash gone. */
    private MainActivity launchApp() throws Exception {
        // A one-element array so the listener lambda can set it; the listener is added before
        // launch so an early catalogue update is not missed.
        boolean[] updated = {false};
        DatabaseManager.getInstance().getHelper().addListener((fromCache, books) -> updated[0] = true);
        app = Start.launch(Start.launcherIntent());
        MainActivity activity = app.get();
        // Waits, with a limit of 120 in Start.await's unit, for both the catalogue update and the
        // splash fragment's removal.
        Start.await(() -> updated[0] && activity.getSupportFragmentManager().findFragmentById(R.id.splash_container) == null, 120);
        return activity;
    }

    @Test
    public void aCardOrderMakesTheBookBoughtOnlyOnceTheServerHasItPaid() throws Exception {
        MainActivity activity = launchApp();
        // No saveBook call here, so book 103 comes from the catalogue that launchApp waits for.
        Book book = DaoFacade.loadById(Book.class, 103L);

        // The pay button's dialog, card, then the e-mail of a buyer without an account
        payManager.showPaymentDialog(book);
        // The dialog fragment is added before its view exists, so the wait checks both.
        Db.await(() -> find(activity, PayChoiceDialog.class) != null && find(activity, PayChoiceDialog.class).getView() != null);
        find(activity, PayChoiceDialog.class).getView().findViewById(R.id.pay_card_btn).performClick();
        // The e-mail prompt is an AlertDialog; the address goes into the first EditText in its
        // window.
        Db.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog emailDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(emailDialog.getWindow().getDecorView()).setText("reader@example.com");
        emailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = {null};
        // getNextStartedActivity hands each intent out once, so it is kept when the condition
        // first sees it.
        Db.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PayDiffActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(103L, started[0].getLongExtra("book_id", 0));
        assertEquals("reader@example.com", started[0].getStringExtra("email"));
        String url = started[0].getStringExtra("redirect_url");
        // The order id is the part of redirect_url after its last '/', and is used to mark the
        // order paid on the server.
        String nid = url.substring(url.lastIndexOf('/') + 1);

        // Closing the page before paying: the order is pending, nothing is bought
        closePaymentPage(started[0]);
        Db.await(() -> text(R.string.pay_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(payManager.canAccess(book));

        assertEquals(200, StandInServer.request("POST", "test/orders/" + nid + "/paid"));
        // The same page intent closed again now finds the order paid, and the book becomes
        // accessible and bought.
        closePaymentPage(started[0]);
        Db.await(() -> payManager.canAccess(book));
        assertTrue(payManager.isBookBought(book));

        // The buyer is offered to sign in with the e-mail of the order
        Db.await(() -> find(activity, AuthAfterPurchaseDialog.class) != null && find(activity, AuthAfterPurchaseDialog.class).getView() != null);
        // The sign-in dialog takes only a password; the test expects the account to be the order's
        // e-mail.
        View auth = find(activity, AuthAfterPurchaseDialog.class).getView();
        ((TextView) auth.findViewById(R.id.password)).setText("secret1");
        auth.findViewById(R.id.send_btn).performClick();
        // Taken right after the click, the latest dialog is the progress window for this sign-in.
        Dialog progress = ShadowDialog.getLatestDialog();
        Db.await(OrderManager::isLoggedIn);
        assertEquals("reader@example.com", OrderManager.getEmail());
        // The progress window goes with the closed sign-in dialog
        Db.await(() -> find(activity, AuthAfterPurchaseDialog.class) == null);
        // A detached decor view shows that the progress window was dismissed.
        assertFalse(progress.getWindow().getDecorView().isAttachedToWindow());
    }

    /**
     * Depth-first in child order; returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of that type in the activity's fragment manager, where dialog
     * fragments are added too, or null if there is none.
     */
    private static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Clears toasts first so the caller's wait sees only a toast caused by this close, then runs
     * the page through its whole lifecycle with the given intent.
     */
    private static void closePaymentPage(Intent intent) {
        ShadowToast.reset();
        ActivityController<PayDiffActivity> page = Robolectric.buildActivity(PayDiffActivity.class, intent).setup();
        page.pause().stop().destroy();
    }

    @Test
    public void logInAcceptsOnlyTheAccountsPasswordAndLogOutForgetsIt() throws Exception {
        MainActivity activity = launchApp();
        // Code 40 is expected to bring up LogInDialog, as the wait that follows checks.
        EventBus.getDefault().post(new EventMessage(40, null));
        Db.await(() -> find(activity, LogInDialog.class) != null && find(activity, LogInDialog.class).getView() != null);
        LogInDialog dialog = find(activity, LogInDialog.class);

        logIn(dialog, "reader@example.com", "wrong");
        // A wrong password must give some toast and leave the user logged out.
        Db.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(OrderManager.isLoggedIn());

        logIn(dialog, "reader@example.com", "secret1");
        Dialog progress = ShadowDialog.getLatestDialog();
        Db.await(OrderManager::isLoggedIn);
        // The progress window goes with the closed login dialog
        Db.await(() -> find(activity, LogInDialog.class) == null);
        assertFalse(progress.getWindow().getDecorView().isAttachedToWindow());
        assertEquals("reader@example.com", OrderManager.getEmail());
        RecyclerView drawer = activity.findViewById(R.id.navigation_recycler_view);
        // The drawer shows the account's e-mail once the log-in has been applied.
        Db.await(() -> Start.findText(drawer, "reader@example.com") != null);

        // Restore purchases in the drawer: no store here, so nothing is found
        ShadowToast.reset();
        // Scrolling to the last position lets the restore entry get bound as a view.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        View[] restore = {null};
        Db.await(() -> (restore[0] = Start.findText(drawer, text(R.string.navigation_restore_purchases))) != null);
        while (restore[0].getParent() != drawer) restore[0] = (View) restore[0].getParent();
        restore[0].performClick();
        Db.await(() -> text(R.string.pay_restore_none).equals(ShadowToast.getTextOfLatestToast()));

        // Code 41 is expected to log out, and the wait checks that it does.
        EventBus.getDefault().post(new EventMessage(41, null));
        Db.await(() -> !OrderManager.isLoggedIn());
    }

    @Test
    public void passwordResetTellsAKnownFromAnUnknownEmail() {
        // A bare host is enough here: the reset request goes straight to the server without
        // launching the app.
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LogInDialog dialog = new LogInDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
        Db.await(() -> dialog.getView() != null);
        assertEquals(text(R.string.log_in_dialog_forget_password_success), resetPassword(dialog, "reader@example.com"));
        assertEquals(text(R.string.log_in_dialog_forget_password_fail), resetPassword(dialog, "nobody@example.com"));
    }

    private static void logIn(LogInDialog dialog, String email, String password) {
        // Clears toasts so the caller waits only on a toast from this attempt.
        ShadowToast.reset();
        ((TextView) dialog.getView().findViewById(R.id.email)).setText(email);
        ((TextView) dialog.getView().findViewById(R.id.password)).setText(password);
        dialog.getView().findViewById(R.id.send_btn).performClick();
    }

    private static String resetPassword(LogInDialog dialog, String email) {
        ((TextView) dialog.getView().findViewById(R.id.email)).setText(email);
        // The dialog shown before the click is remembered so the wait skips it; ProgressDialogs
        // are skipped too, so the first other new dialog is taken as the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.getView().findViewById(R.id.forgetPassword).performClick();
        Dialog[] answer = {null};
        Db.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest != null && !(latest instanceof ProgressDialog)) answer[0] = latest;
            return answer[0] != null;
        });
        assertNotNull(answer[0]);
        return ((TextView) answer[0].findViewById(android.R.id.message)).getText().toString();
    }
}

package ru.calrerel.audiolitera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.database.DatabaseManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android runs it (README): `mvn -B -ntp test -Dtest=Start`. Starts the
 * stand-in server, launches the manifest's launcher activity, runs the main looper until the splash
 * is gone and the catalogue update has finished, saves the screen as target/screen.png and prints
 * the visible text. Skipped in the normal test run. {@link #launch} is the test's side of Android:
 * the service the activity starts is created and bound as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Assume marks the test as skipped rather than failed, so the normal test run passes it
        // by.
        Assume.assumeTrue("run with -Dtest=Start", "Start".equals(System.getProperty("test")));
        new File("target").mkdirs();
        StandInServer.start();
        try {
            boolean[] updated = {false};
            // The listener is added before the launch, so an update that finishes while the
            // activity starts is still seen.
            DatabaseManager.getInstance().getHelper().addListener((fromCache, books) -> updated[0] = true);
            Activity activity = launch(launcherIntent()).get();
            View splash = activity.findViewById(R.id.splash_container);
            // The splash container is empty once the splash is gone. Both conditions must hold
            // within 120 s.
            await(() -> updated[0] && ((ViewGroup) splash).getChildCount() == 0, 120);
            idleFor(2000); // the screens load their lists in the background
            View decor = activity.getWindow().getDecorView();
            // The decor has been laid out by now. A zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (OutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen: " + out.getAbsolutePath());
            printText(decor);
        } finally {
            // The server process is stopped even when the launch or a wait fails.
            StandInServer.stop();
        }
    }

    /** The launcher intent of the app's manifest. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, and launch then fails on
        // getComponent.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Creates the intent's activity; the AudioService it starts in onCreate is created, started
     * and offered to bindService, then the activity is started, resumed and shown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's internal storage has room for downloads (about 2 GB free).
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);
        // This must come before create(), because the activity tries the billing bind while it is
        // being created.
        withoutStore();
        // Unchecked: the intent's component class has to be a T.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // The started service is taken from the queue that create() filled, so this must follow
        // create(). The start command gets flags 0 and start id 1.
        offerAudioService(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return controller.start().postCreate(null).resume().visible();
    }

    /** A device without a store: the store's billing service can't be bound. */
    public static void withoutStore() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    /** As the system does for the app: the service is created and offered to bindService for its intent. */
    public static ServiceController<AudioService> offerAudioService(Intent intent) {
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, intent).create();
        // bindService for this intent is answered with the service's own binder, so the activity
        // talks to this same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Multiplying by 1000L keeps the product a long, so a large seconds value cannot overflow
        // int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The looper's clock moves on with the wait, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives background threads time to work between looper runs.
            Thread.sleep(10);
        }
    }

    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The timeout is the wall-clock span plus 5 s, so the end time is reached before await
        // gives up. For example, 2000 ms gives 7 s.
        await(() -> System.currentTimeMillis() >= end, (int) (millis / 1000) + 5);
    }

    /** The view under view whose text is text, or null. */
    public static View findText(View view, String text) {
        // Matches the whole text exactly, without trimming.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printText(View view) {
        // isShown is false when any ancestor is hidden, so hidden subtrees are skipped entirely.
        if (!view.isShown()) return;
        // Blank and whitespace-only texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

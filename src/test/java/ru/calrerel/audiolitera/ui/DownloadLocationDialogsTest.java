/*
 * Checks the two download-location dialogs: SettingsDialog shows the saved AppPreferences download
 * mode and saves a new choice on OK, while DestinationDialog reports the choice to its listener
 * and saves it only when the remember box is ticked. Each test first sets the mode with
 * AppPreferences.setDownloadMode. It then shows a dialog on a plain FragmentActivity, clicks its
 * views and reads the mode back. The main looper is idled after showing and after OK, so pending
 * fragment transactions, including the dismissal, have run before anything is asserted.
 */
package ru.calrerel.audiolitera.ui;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.ui.dialogs.DestinationDialog;
import ru.calrerel.audiolitera.ui.dialogs.SettingsDialog;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadLocationDialogsTest {

    /**
     * JUnit builds a new instance of this class for each test method, so every test gets its own
     * host activity.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    /**
     * Showing commits the dialog asynchronously, so the looper is idled before getView is read;
     * without the idle there might be no view to return yet.
     */
    private View showSettings(SettingsDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private View showDestination(DestinationDialog dialog, List<Object> results) {
        // Goes through the platform FragmentManager, not the support one used for SettingsDialog.
        dialog.show(activity.getFragmentManager(), null);
        // The listener is in place before the looper runs and before any click, and each reported
        // value is appended to results in order.
        dialog.setListener(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void settingsShowTheSavedLocationAndSaveTheChosenOne() {
        AppPreferences.setDownloadMode(0);
        SettingsDialog dialog = new SettingsDialog();
        View view = showSettings(dialog);
        RadioGroup group = view.findViewById(R.id.rgDownloadMode);
        // A saved mode of 0 appears as the ask-every-time button.
        assertEquals(R.id.rbAskEveryTime, group.getCheckedRadioButtonId());

        view.findViewById(R.id.rbInternal).performClick();
        // OK saves the checked button and dismisses the dialog; the idle below lets the dismissal
        // run before isAdded is checked.
        view.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing rbInternal stores mode 1.
        assertEquals(1, AppPreferences.getDownloadMode());
        assertFalse(dialog.isAdded());
        // A fresh dialog reads the mode 1 saved just above back into its radio group.
        assertEquals(R.id.rbInternal, ((RadioGroup) showSettings(new SettingsDialog())
                .findViewById(R.id.rgDownloadMode)).getCheckedRadioButtonId());

        // A saved SD card with no free space (none here) leaves internal storage chosen
        AppPreferences.setDownloadMode(2);
        assertEquals(R.id.rbInternal, ((RadioGroup) showSettings(new SettingsDialog())
                .findViewById(R.id.rgDownloadMode)).getCheckedRadioButtonId());
    }

    @Test
    public void destinationIsReportedAndSavedOnlyWhenRemembered() {
        AppPreferences.setDownloadMode(0);
        List<Object> results = new ArrayList<>();

        View view = showDestination(new DestinationDialog(), results);
        view.findViewById(R.id.rbInternal).performClick();
        view.findViewById(R.id.btnOK).performClick();
        // Without the remember box the choice is only reported, so the saved mode stays 0.
        assertEquals(0, AppPreferences.getDownloadMode());

        view = showDestination(new DestinationDialog(), results);
        view.findViewById(R.id.rbInternal).performClick();
        ((CheckBox) view.findViewById(R.id.cbRemember)).setChecked(true);
        view.findViewById(R.id.btnOK).performClick();
        // With remember ticked, the same choice is also saved as mode 1.
        assertEquals(1, AppPreferences.getDownloadMode());

        // Both OK clicks reported mode 1, so the listener fires whether or not the choice is
        // remembered.
        assertEquals(Arrays.asList(1, 1), results);
    }

    @Test
    public void destinationWithNothingChosenClosesWithoutReportOrSave() {
        AppPreferences.setDownloadMode(0);
        List<Object> results = new ArrayList<>();
        DestinationDialog dialog = new DestinationDialog();
        View view = showDestination(dialog, results);
        ((RadioGroup) view.findViewById(R.id.rgDownloadMode)).clearCheck();
        ((CheckBox) view.findViewById(R.id.cbRemember)).setChecked(true);

        // No radio button is checked, so OK has nothing to report, even with remember ticked.
        view.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.isEmpty());
        assertEquals(0, AppPreferences.getDownloadMode());
        // The dialog still closes.
        assertFalse(dialog.isAdded());
    }
}

/*
 * Shows a borderless settings dialog for choosing where downloads go. It reads the free space on
 * the SD card and on internal storage, shows both, and preselects the radio button for the stored
 * download mode. The SD option is disabled when the card reports zero free bytes. OK saves the
 * checked mode to AppPreferences and closes the dialog.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioFileManager;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class SettingsDialog extends DialogFragment {

    private RadioGroup downloadModeGroup;
    /**
     * These are kept in fields, but only onCreateView reads them.
     */
    private Long sdFreeSpace;
    private Long internalFreeSpace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.settings, null);

        downloadModeGroup = (RadioGroup) view.findViewById(R.id.rgDownloadMode);
        TextView sdAvailable = (TextView) view.findViewById(R.id.tvSDAvailabled);
        TextView internalAvailable = (TextView) view.findViewById(R.id.tvInternalAvailabled);

        // The codes passed here, 2 and 1, match download modes 2 and 1 used in the switch below.
        sdFreeSpace = AudioFileManager.getAvailableBytes(getActivity(), 2); // free space on sd card
        internalFreeSpace = AudioFileManager.getAvailableBytes(getActivity(), 1); //free space on internal drive

        sdAvailable.setText(String.format("%1$s %2$s", getString(R.string.dest_available), AudioFileManager.formatSize(sdFreeSpace)));
        internalAvailable.setText(String.format("%1$s %2$s", getString(R.string.dest_available), AudioFileManager.formatSize(internalFreeSpace)));

        RadioButton rbSDCard = (RadioButton) view.findViewById(R.id.rbSD);
        RadioButton rbInternal = (RadioButton) view.findViewById(R.id.rbInternal);
        RadioButton rbAsk = (RadioButton) view.findViewById(R.id.rbAskEveryTime);
        // With no SD space, internal storage is preselected, and a stored mode of 0 or 1 may still
        // replace this choice below.
        if (sdFreeSpace == 0) {
            rbSDCard.setEnabled(false);
            rbInternal.setChecked(true);
        }

        // download modes: 0 - ask every time, 1 - internal drive, 2 - sd card
        switch (AppPreferences.getDownloadMode()) {
            case 0:
                // A RadioGroup allows one checked button, so this clears any internal preselection
                // made above.
                rbAsk.setChecked(true);
                break;
            case 1:
                rbInternal.setChecked(true);
                break;
            case 2:
                // A stored SD card mode keeps the internal preselection while the card has no space.
                if (sdFreeSpace != 0) {
                    rbSDCard.setChecked(true);
                }
                break;
        }

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer downloadMode = null;
                // The checked button id is mapped back to the stored mode codes: ask is 0,
                // internal is 1 and SD is 2.
                switch (downloadModeGroup.getCheckedRadioButtonId()) {
                    case R.id.rbAskEveryTime:
                        downloadMode = 0;
                        break;
                    case R.id.rbInternal:
                        downloadMode = 1;
                        break;
                    case R.id.rbSD:
                        downloadMode = 2;
                        break;
                }
                // If no button is checked, getCheckedRadioButtonId returns -1 and the stored mode
                // stays unchanged. The dialog closes in either case.
                if (downloadMode != null) {
                    AppPreferences.setDownloadMode(downloadMode);
                }
                dismiss();
            }
        });

        return view;
    }

}

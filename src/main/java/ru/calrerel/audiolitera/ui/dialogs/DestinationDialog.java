/*
 * Lets the user choose where downloads go: internal storage (mode 1) or the SD card (mode 2).
 * onCreateView shows the free space for each location, using AudioFileManager with the same two
 * codes. When the SD card reports zero bytes, its option is disabled and internal storage is
 * preselected. OK maps the checked button to a mode, saves it in AppPreferences if "remember" is
 * ticked, hands it to the listener given through setListener, and closes the dialog.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioFileManager;
import ru.calrerel.audiolitera.utils.Callback;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class DestinationDialog extends DialogFragment {

    /**
     * Held only in a field; when no listener is set, OK neither saves nor reports anything and
     * just closes the dialog.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    private RadioGroup downloadModeGroup;
    private CheckBox rememberCheckBox;
    private Button okButton;
    /**
     * Free-space values from AudioFileManager.getAvailableBytes, queried with 2 for the SD card
     * and 1 for internal storage, the same codes the OK handler reports.
     */
    private Long sdFreeSpace;
    private Long internalFreeSpace;
    private Callback listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.select_destination, null);

        downloadModeGroup = (RadioGroup) v.findViewById(R.id.rgDownloadMode);
        rememberCheckBox = (CheckBox) v.findViewById(R.id.cbRemember);
        okButton = (Button) v.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int id = downloadModeGroup.getCheckedRadioButtonId();
                    // download mode: 1 - internal storage, 2 - SD card
                    Integer mode = null;
                    if (id == R.id.rbInternal) mode = 1;
                    if (id == R.id.rbSD) mode = 2;
                    // The mode is saved only when "remember" is checked; the listener gets the
                    // mode either way. With nothing checked nothing is saved or reported.
                    if (mode != null) {
                        if (rememberCheckBox.isChecked())
                            AppPreferences.setDownloadMode(mode.intValue());
                        listener.onResult(mode);
                    }
                }
                // Outside the listener and mode checks, so every OK press closes the dialog.
                dismiss();
            }
        });

        TextView tvSD = (TextView) v.findViewById(R.id.tvSDAvailabled);
        TextView tvInt = (TextView) v.findViewById(R.id.tvInternalAvailabled);
        sdFreeSpace = AudioFileManager.getAvailableBytes(getActivity(), 2);
        internalFreeSpace = AudioFileManager.getAvailableBytes(getActivity(), 1);
        // Each label is the dest_available string followed by the formatted size, joined by
        // positional format arguments.
        tvSD.setText(String.format("%1$s %2$s", getString(R.string.dest_available), AudioFileManager.formatSize(sdFreeSpace)));
        tvInt.setText(String.format("%1$s %2$s", getString(R.string.dest_available), AudioFileManager.formatSize(internalFreeSpace)));
        RadioButton rbSD = (RadioButton) v.findViewById(R.id.rbSD);
        RadioButton rbInt = (RadioButton) v.findViewById(R.id.rbInternal);
        // With zero free SD bytes the SD button cannot be picked and internal is checked, so OK
        // can then only report mode 1.
        if (sdFreeSpace == 0) {
            rbSD.setEnabled(false);
           rbInt.setChecked(true);
        }
        return v;
    }

}

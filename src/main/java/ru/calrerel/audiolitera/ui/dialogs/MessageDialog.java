/*
 * Shows a title and a text passed to newInstance in a custom layout, with no system title bar and
 * a transparent window background. Both strings are stored in the arguments under ARG_TITLE and
 * ARG_TEXT and read back in onCreateView. onActivityCreated then sizes the window to 90% of the
 * screen width, with the height wrapping the content.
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
import android.widget.TextView;

import ru.calrerel.audiolitera.R;

public class MessageDialog extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_TEXT = "arg_text";

    private TextView contentText;

    /**
     * The strings go into the arguments bundle, so onCreateView reads them from there rather than
     * from fields.
     */
    public static MessageDialog newInstance(String title, String text) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_TEXT, text);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, a 720 px wide screen gives a 648 px wide dialog.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.default_dialog, null);

        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));
        contentText = (TextView) view.findViewById(R.id.content);
        // The arguments must exist, because both lookups here call getArguments() without a null
        // check.
        contentText.setText(getArguments().getString(ARG_TEXT));

        return view;
    }
}

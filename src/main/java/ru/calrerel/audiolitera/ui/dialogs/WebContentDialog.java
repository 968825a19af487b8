/*
 * Shows a titled web page chosen by a content id. newInstance stores a title string resource id
 * and the content id in the arguments. onCreateView binds the error, progress and content views
 * and sets the title. onResume starts the load through WebContentLoader with a black margin and
 * pageListener, which switches between the progress, content and error views. Because the load
 * starts in onResume, it runs again every time the dialog resumes.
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.webcontent.WebContentLoader;

public class WebContentDialog extends DialogFragment {
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private RelativeLayout progressContainer;
    private WebView contentView;

    private static final String ARG_TITLE_RES_ID = "arg_title_res_id";
    private static final String ARG_ID = "arg_id";

    /**
     * Start hides the error and content and shows progress; success shows the content; failure
     * shows the error with message_error_load_page and leaves the content invisible.
     */
    private WebContentLoader.ContentListener pageListener = new WebContentLoader.ContentListener() {
        @Override
        public void onPageLoaded(View page) {
            progressContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadStarted(View page) {
            errorContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFailed(View page) {
            progressContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.message_error_load_page);
        }
    };

    /**
     * The title argument is a string resource id rather than text; it is passed to setText as a
     * resource in onCreateView.
     */
    public static WebContentDialog newInstance(int titleResId, Long id) {
        WebContentDialog dialog = new WebContentDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE_RES_ID, titleResId);
        bundle.putLong(ARG_ID, id);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        // Both sides are fixed at 90% of the screen rather than wrapping; for example, a 1080x1920
        // display gives a 972x1728 window.
        final int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
        getDialog().getWindow().setLayout(width, maxHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dynamic_content, null);

        errorContainer = (LinearLayout) view.findViewById(R.id.error_message_container);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        progressContainer = (RelativeLayout) view.findViewById(R.id.progress_loader_container);
        contentView = (WebView) view.findViewById(R.id.content);

        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getInt(ARG_TITLE_RES_ID));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume after onCreateView has bound contentView, and pageListener resets
        // the visibilities at every load start.
        WebContentLoader.create(contentView)
                .setMargin(R.color.black)
                .setListener(pageListener)
                .load(getArguments().getLong(ARG_ID));
    }
}

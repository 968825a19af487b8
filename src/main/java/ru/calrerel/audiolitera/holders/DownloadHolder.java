/*
 * Holds one downloadable book row: a ripple-wrapped download button, a highlight image and a
 * progress image drawn by a ProgressDrawable tinted with the highlight color. A tap on the button
 * posts an EventMessage carrying the inherited book, with code 9 while some of its audio is still
 * missing and code 17 once all of it is downloaded. Progress arrives through setProgress. An
 * optional Pay set through setPay is marked watched and saved on each content tap.
 */
package ru.calrerel.audiolitera.holders;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.drawable.ProgressDrawable;
import ru.calrerel.audiolitera.event.EventMessage;

public class DownloadHolder extends BaseBookHolder {

    private ImageView highlightView;
    private ImageView downloadingProgress;
    private ImageView downloadButton;
    private MaterialRippleLayout rippleLayout;
    /**
     * Created once per holder and installed in downloadingProgress, so setProgress only has to
     * change its level.
     */
    private ProgressDrawable progressDrawable = new ProgressDrawable();
    private Pay pay;

    public DownloadHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        progressDrawable.setProgressColor(ContextCompat.getColor(view.getContext(), R.color.highlight));

        downloadingProgress = (ImageView) view.findViewById(R.id.iv_downloading_progress);
        downloadingProgress.setImageDrawable(progressDrawable);

        rippleLayout = (MaterialRippleLayout) view.findViewById(R.id.download_book_container);
        downloadButton = (ImageView) view.findViewById(R.id.download_book);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!book.isAllAudioDownloaded())
                    EventBus.getDefault().post(new EventMessage(9, book));
                else
                    EventBus.getDefault().post(new EventMessage(17, book));
            }
        });

        highlightView = (ImageView) view.findViewById(R.id.iv_highlight);
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        // With no Pay set, the tap does only what the parent does.
        if(pay != null) {
            pay.setIsWatched(true);
            Database.save(Pay.class, pay);
        }
    }

    public ImageView getHighlightView() {
        return highlightView;
    }

    public ImageView getDownloadingProgress() {
        return downloadingProgress;
    }

    public ImageView getDownloadButton() {
        return downloadButton;
    }

    public MaterialRippleLayout getRippleLayout() {
        return rippleLayout;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public void setProgress(int progress) {
        // The view is invalidated after the level change so that the new progress gets drawn.
        progressDrawable.setLevel(progress);
        downloadingProgress.invalidate();
    }
}

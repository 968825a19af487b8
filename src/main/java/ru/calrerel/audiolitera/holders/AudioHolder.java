/*
 * Holds the views of one audio row in a FlexibleAdapter list and turns a tap on its download
 * button into an EventBus message about the bound Audio. The adapter fills the row through the
 * getters and must call setAudio before the download button can be tapped, because the click
 * handler reads that field at click time. setProgress redraws download progress through a
 * ProgressDrawable that the constructor creates and places in the progress image view.
 */
package ru.calrerel.audiolitera.holders;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.drawable.ProgressDrawable;
import ru.calrerel.audiolitera.event.EventMessage;

public class AudioHolder extends FlexibleViewHolder {

  private TextView titleView;
  private TextView durationView;
  private ImageView stateView;
  private ProgressBar progressBar;
  private LinearLayout contentLayout;
  private LinearLayout playZone;
  private ImageView downloadProgressView;
  private ProgressDrawable progressDrawable;
  private ImageView downloadButton;
  private Audio audio;

  public AudioHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    titleView = (TextView) itemView.findViewById(R.id.title);
    durationView = (TextView) itemView.findViewById(R.id.duration);
    stateView = (ImageView) itemView.findViewById(R.id.audio_state);
    progressBar = (ProgressBar) itemView.findViewById(R.id.initializator);
    downloadProgressView = (ImageView) itemView.findViewById(R.id.iv_downloading_progress);
    // The drawable belongs to this holder and is set as the image of downloadProgressView, so
    // setProgress only has to change its level and invalidate that view.
    progressDrawable = new ProgressDrawable();
    progressDrawable.setProgressColor(ContextCompat.getColor(itemView.getContext(), R.color.highlight));
    downloadProgressView.setImageDrawable(progressDrawable);
    downloadButton = (ImageView) itemView.findViewById(R.id.iv_download);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The audio is refreshed before its flag is read, so the branch below does not rely on the
        // state it had when it was bound; a null audio would throw here, so setAudio must come
        // first.
        audio.refresh();
        // Boolean.TRUE.equals treats a null flag like false, so an audio with no recorded flag
        // posts code 10, the same as one not downloaded; only an explicit true posts code 13.
        if (Boolean.TRUE.equals(audio.getExtendData().getIsDownloaded())) {
          EventBus.getDefault().post(new EventMessage(13, audio));
        } else {
          EventBus.getDefault().post(new EventMessage(10, audio));
        }
      }
    });
    contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
    playZone = (LinearLayout) itemView.findViewById(R.id.play_zone);
  }

  public ImageView getDownloadButton() {
    return downloadButton;
  }

  public ImageView getDownloadProgressView() {
    return downloadProgressView;
  }

  public TextView getTitleView() {
    return titleView;
  }

  public TextView getDurationView() {
    return durationView;
  }

  public ImageView getStateView() {
    return stateView;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public LinearLayout getContentLayout() {
    return contentLayout;
  }

  public void setPlayZoneClickListener(View.OnClickListener listener) {
    playZone.setOnClickListener(listener);
  }

  public void setAudio(Audio audio) {
    this.audio = audio;
  }

  /**
   * The progress value becomes the drawable's level, and invalidate makes the view redraw with it.
   */
  public void setProgress(int progress) {
    progressDrawable.setLevel(progress);
    downloadProgressView.invalidate();
  }
}

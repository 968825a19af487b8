/*
 * One row of a book's audio list. bindItem stores the view holder and context, then draws the
 * access colour, title, duration and current download state. The item also listens to download and
 * playback events, but acts on them only once a holder is bound and only for the audio with the
 * same id, updating the progress indicator and the play or pause icon. Taps on the play zone
 * toggle playback through the AudioService.
 */
package ru.calrerel.audiolitera.items;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.AudioHolder;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.utils.PriceFormatter;

/**
 * Адаптер отображения одной аудиозаписи из списка
 */
public class AudioItem extends BaseAudioItem<AudioHolder> implements AudioDownloadManager.AudioListener, PlaybackManager.PlaybackListener {

  /**
   * Set by bindItem and null before it. updateAudio and onTrackStarted check this, so events that
   * arrive before the first bind change nothing.
   */
  private AudioHolder holder;
  private Audio audio;
  private Context context;
  private AudioListAdapter adapter;

  public AudioItem (Audio audio) {
    this.audio = audio;
  }

  @Override
  public int getLayoutRes () {
    return R.layout.audio_item;
  }

  /**
   * Обновляет аудиозапись элемента, если она совпадает с переданной
   *
   * @param audioNow Актуальные данные аудиозаписи
   * @return True в случае совпадения переданной аудиозаписи и аудиозаписи в списке
   */
  private boolean updateAudio (Audio audioNow) {
    // Matching is by id, so a fresh copy of the same record replaces the stored audio on both the
    // item and its holder.
    if (holder != null && audio.getId ().equals (audioNow.getId ())) {
      holder.setAudio (audioNow);
      this.audio = audioNow;
      return true;
    }
    return false;
  }

  /**
   * Подсвечивает аудиодорожку в списке, если она доступна для прослушивания.
   */
  private void bindDetails () {
    // context is set only in bindItem, so this returns before the first bind.
    if (context == null) return;

    // раскрашиваем всю разметку элемента списка, если аудио доступно для прослушивания

    int color = 0;
    // TYPE_FRAGMENT is always highlighted. TYPE_FREE uses data_color when PayManager grants access
    // to the book and highlight otherwise. TYPE_PAY uses data_color with access and audio_no_pay
    // without it.
    switch (audio.getIsFree ()) {
      case Audio.TYPE_FRAGMENT: // бесплатные аудиозаписи
        color = R.color.highlight;
        break;
      case Audio.TYPE_FREE:
        color = PayManager.getInstance ().canAccess (audio.getBook ()) ? R.color.data_color : R.color.highlight;
        break;
      case Audio.TYPE_PAY: // платное аудио
        color = R.color.audio_no_pay;
        if (PayManager.getInstance ().canAccess (audio.getBook ()))
          color = R.color.data_color;
        break;
    }

    final int c = ContextCompat.getColor (context, color);

    holder.getStateView ().setColorFilter (c);
    holder.getTitleView ().setTextColor (c);

    // если изменилось название аудиофайла, то также меняем и его
    holder.getTitleView ().setText (audio.getTitle ());

    // Длительность аудиозаписи может измениться

    holder.getDurationView ().setText (PriceFormatter.formatDuration (audio.getAudioLength ()));
    // Resets the row to the play icon on the normal background. onTrackStarted changes both later
    // for the track in the queue.
    holder.getStateView ().setImageResource (R.mipmap.ic_audio_play);
    holder.getContentLayout ().setBackgroundResource (R.color.background);
  }

  @Override
  public AudioHolder newViewHolder (View view, AudioListAdapter adapter) {
    this.adapter = adapter;
    return new AudioHolder (view, adapter);
  }

  @Override
  public void onSpeedChanged (float speed) {
  }

  /**
   * Отображает прогресс загрузки аудиозаписи.
   *
   * @param progress Прогресс загрузки 0..100; другие значения скрывают индикатор загрузки
   */
  public void setProgress (final int progress) {
    if (holder != null) {
      // Example: onAudioQueued passes 0, which shows an empty progress view. Callers pass 101 to
      // fall into the else branch, which hides the progress view and shows the download button.
      if (progress > -1 && progress <= 100) {
        holder.getDownloadButton ().setVisibility (View.GONE);
        holder.getDownloadProgressView ().setVisibility (View.VISIBLE);
        holder.setProgress (progress);
      }
      else {
        holder.getDownloadProgressView ().setVisibility (View.GONE);

        // показываем значок места хранения файла или кнопку загрузки

        if (audio.getExtendData ().getIsDownloaded ()) {
          // Storage types 1 and 2 pick their icons. Any other type leaves the button's current
          // image in place.
          switch (audio.getExtendData ().getStorageType ()) {
            case 1:
              holder.getDownloadButton ().setImageResource (R.mipmap.ic_audio_internal_storage);
              break;
            case 2:
              holder.getDownloadButton ().setImageResource (R.mipmap.ic_audio_external_storage);
              break;
          }
        }
        else {
          holder.getDownloadButton ().setImageResource (R.mipmap.ic_audio_download);
        }
        holder.getDownloadButton ().setVisibility (View.VISIBLE);
      }
    }
  }

  @Override
  public void onTrackStarted (QueueItem queueItem) {

    // Runs for every bound row on each track change, not only for the track that started.
    if(holder == null) return;

    // сбрасываем индикатор загрузки

    holder.getProgressBar ().setVisibility (View.GONE);
    holder.getStateView ().setVisibility (View.VISIBLE);

    // если это конкретно наша дорожка, то обновляем её состояние в списке

    if(queueItem.getAudio ().equals (audio)) {

      // Any state except 405 marks this row with a black background. State 405 returns it to the
      // normal background.
      if (queueItem.getState () != 405) {
        holder.getContentLayout ().setBackgroundResource (R.color.black);
      }
      else {
        holder.getContentLayout ().setBackgroundResource (R.color.background);
      }

      // обновляем иконку аудиодорожки

      switch (queueItem.getState ()) {
        case 400:
        case 404:
        case 405:
          holder.getStateView ().setImageResource (R.mipmap.ic_audio_play);
          break;

        case 401:
          holder.getProgressBar ().setVisibility (View.VISIBLE);
          holder.getStateView ().setVisibility (View.GONE);
          break;

        case 403:
          holder.getStateView ().setImageResource (R.mipmap.ic_audio_pause);
          break;
      }
    }
  }

  @Override
  public void onTrackError(QueueItem queueItem, String text, int code) {

  }

  @Override
  public void onPositionChanged (QueueItem currentAudio) {

  }

  @Override
  public void onTrackSelected (QueueItem queueItem) {

  }

  @Override
  public void onSchedulerChanged (boolean isActive) {

  }

  @Override
  public void onAudioQueued (Audio audioNow) {
    if (updateAudio (audioNow)) {
      setProgress (0);
    }
  }

  @Override
  public void onAudioProgress (Audio audioNow, int progress) {
    if (updateAudio (audioNow)) {
      setProgress (progress);
    }
  }

  @Override
  public void onAudioFinished (Audio audioNow) {
    // 101 is outside 0..100, so setProgress hides the progress view and shows the storage icon or
    // the download button.
    if (updateAudio (audioNow)) {

      // обновляем состояние

      setProgress (101);
    }
  }

  @Override
  public void onAudioRemoved (Audio audioNow) {
    if (updateAudio (audioNow)) {
      setProgress (101);
    }
  }

  @Override
  public void onAudioError (Audio audioNow, int progress, Object errorInfo) {
    if (updateAudio (audioNow)) {
      setProgress (101);
    }
  }

  @Override
  public boolean equals (Object o) {
    if (o instanceof AudioItem) {
      return (((AudioItem) o).audio.getId ().equals (audio.getId ()));
    }
    return false;
  }

  @Override
  public void bindItem (AudioListAdapter adapter, AudioHolder holder, int position, List<Object> payloads, Object checkPoint) {
    // The holder is kept so that later download and playback callbacks can update this row
    // directly.
    this.holder = holder;
    this.holder.setAudio (audio);
    context = this.holder.getContentLayout ().getContext ();
    // The service is captured once here, and the click listener below uses this same instance.
    final AudioService audioService = adapter.getCallbacks ().getAudioService ();

    holder.setPlayZoneClickListener (new View.OnClickListener () {
      @Override
      public void onClick (View view) {
        // A click on the current audio while it plays pauses it. Otherwise the click starts (or
        // resumes) this audio.
        if (audioService.getPlayer ().isPlaying (audio)) {
          // Tapping the row while its own audio plays stops playback. Any other tap starts
          // playback of this audio.
          audioService.getPlayer ().stopPlayback (false, false);
        }
        else {
          audioService.getPlayer ().play (audio);
        }
      }
    });

    // Обновляем отображение аудиозаписи

    bindDetails ();
    // The download manager's current progress decides the initial state: a value in 0..100 shows
    // the progress view, and any other value shows the storage or download icon.
    setProgress (adapter.getCallbacks ().getAudioService ().getDownloadManager ().getProgress ( audio ));
    onSchedulerChanged (audioService.getPlayer ().isSchedulerActive ());
  }
}

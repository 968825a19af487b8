/*
 * Header row that shows an audio record's title through a TitleHolder.
 */
package ru.calrerel.audiolitera.items;

import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.TitleHolder;

public class AudioHeaderItem extends BaseAudioItem<TitleHolder> {

  private Audio audio;

  public AudioHeaderItem (Audio audio) {
    this.audio = audio;
  }

  @Override
  public int getLayoutRes () {
    return R.layout.audio_header;
  }

  @Override
  public TitleHolder newViewHolder (View view, AudioListAdapter adapter) {
    return new TitleHolder (view, adapter);
  }

  @Override
  public void bindItem (AudioListAdapter adapter, TitleHolder holder, int position, List<Object> payloads, Object checkPoint) {
    // Only the title is bound, so a header for a changed title updates once it is bound again.
    holder.getTitleView ().setText (audio.getTitle ());
  }

  @Override
  public boolean equals (Object o) {
    // Headers are equal when the ids of their audio records are equal, whatever their titles.
    if(o instanceof AudioHeaderItem) {
      AudioHeaderItem audioHeaderItem = (AudioHeaderItem) o;
      return audio.getId ().equals(audioHeaderItem.audio.getId ());
    }
    return false;
  }
}

/*
 * List item for one track of an audio, bound to a TrackHolder in an AudioListAdapter, that also
 * listens for playback changes to update the row's state icon. bindItem stores the holder, ties
 * the row to the adapter's swipe helper by track id, fills the title and duration, and sets the
 * icon from the queue's current item; a tap asks the player to play this track. onTrackStarted
 * uses the holder stored by the latest bindItem, so it must not run before the first bind. Two
 * items count as equal when their tracks share an id.
 */
package ru.calrerel.audiolitera.items;

import android.view.View;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.audio.QueueManager;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.TrackHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class TrackItem extends BaseAudioItem<TrackHolder> implements PlaybackManager.PlaybackListener {

  private Track track;

  /**
   * Replaced by every bindItem call; onTrackStarted draws on whichever holder was bound last.
   */
  private TrackHolder holder;

  public TrackItem(Track track) {
    this.track = track;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.track_item;
  }

  @Override
  public TrackHolder newViewHolder(View view, final AudioListAdapter adapter) {
    return new TrackHolder(view, adapter);
  }

  @Override
  public void onSpeedChanged(float speed) {
    // nothing
  }

  @Override
  public void onTrackSelected(QueueItem item) {
    // nothing
  }

  @Override
  public void onTrackError(QueueItem item, String error, int errorCode) {
    // nothing
  }

  @Override
  public void bindItem(final AudioListAdapter adapter, final TrackHolder holder, int position,
                         List<Object> payloads, Object viewModel) {
    this.holder = holder;
    // The track id is the swipe key, so the helper tracks this row's open or closed state by track
    // rather than by the recycled view.
    adapter.getSwipeHelper()
        .bind((SwipeRevealLayout) holder.getContentView(), String.valueOf(track.getId()));
    holder.getTitle().setText(track.getAudio().getTitle());
    // The text in the duration view comes from the track's getPosition value, passed through
    // formatDuration.
    holder.getDuration().setText(PriceFormatter.formatDuration(track.getPosition()));
    // Set icon if track playing
    QueueManager queueManager = adapter.getCallbacks().getAudioService().getQueueManager();
    // A match requires the queue's current item to belong to the same audio; onTrackStarted then
    // decides per track. Otherwise the plain icon is set, so a recycled view does not keep a
    // playing icon from an earlier row.
    if (queueManager.getCurrentItem() != null && queueManager.getCurrentItem().getAudio().getId().equals(track.getAudioId())) {
      onTrackStarted(queueManager.getCurrentItem());
    } else {
      holder.getStateIcon().setImageResource(R.mipmap.ic_track);
    }
    holder.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        adapter.getCallbacks().getAudioService().getPlayer().playTrack(track);
      }
    });
  }

  @Override
  public void onTrackStarted(QueueItem item) {
    // Items of another audio are ignored and leave the icon unchanged. For this audio, if the
    // current track is this one, states 401 and 403 show the playing icon, 405 shows the plain
    // one, and any other state leaves the icon as it was; if the current track is another one or
    // null, the plain icon is shown.
    if (item.getAudio().getId().equals(track.getAudioId())) {
      if (item.getTrack() != null && item.getTrack().getId().equals(track.getId())) {
        switch (item.getState()) {
          case 401:
          case 403:
            holder.getStateIcon().setImageResource(R.mipmap.ic_track_playing);
            break;
          case 405:
            holder.getStateIcon().setImageResource(R.mipmap.ic_track);
            break;
        }
      } else {
        holder.getStateIcon().setImageResource(R.mipmap.ic_track);
      }
    }
  }

  @Override
  public void onSchedulerChanged(boolean enabled) {
    // nothing
  }

  @Override
  public void onPositionChanged(QueueItem item) {
  }

  public Track getTrack() {
    return track;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality looks only at track ids; any object that is not a TrackItem, null included, is
    // unequal.
    if (obj instanceof TrackItem) {
      return ((TrackItem) obj).track.getId().equals(track.getId());
    }
    return false;
  }
}

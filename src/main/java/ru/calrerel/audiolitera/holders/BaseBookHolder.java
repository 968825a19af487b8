/*
 * Base holder for book rows: it finds the shared views and forwards taps on the content area, the
 * optional pay button and the optional play/pause button to EventBus as messages carrying the
 * bound Book. The adapter must call setBook, and setPlaying for rows with a play/pause button,
 * before taps arrive, since every listener reads those fields at click time. Subclasses override
 * onContentClick to change what a content tap does.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class BaseBookHolder extends FlexibleViewHolder {
  private TextView titleView;
  private TextView descriptionView;
  private ImageView coverView;
  private ThinButton payButton;
  private ImageView playPauseButton;
  protected Book book;
  private boolean playing;

  public BaseBookHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    // The listener calls the overridable onContentClick instead of posting directly, so a subclass
    // changes the tap without rebinding the listener; every layout used must contain R.id.content,
    // or this line throws.
    view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onContentClick();
      }
    });
    coverView = (ImageView) view.findViewById(R.id.cover);
    titleView = (TextView) view.findViewById(R.id.title);
    descriptionView = (TextView) view.findViewById(R.id.description);
    payButton = (ThinButton) view.findViewById(R.id.pay);
    // Pay and play buttons exist only in some layouts
    if (payButton != null) {
      payButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventBus.getDefault().post(new EventMessage(14, book));
        }
      });
    }
    playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
    if (playPauseButton != null) {
      playPauseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // playing holds whatever setPlaying last stored and is false by default, so a row never
          // marked as playing posts code 15 and a playing one posts code 16.
          if (playing) {
            EventBus.getDefault().post(new EventMessage(16, book));
          } else {
            EventBus.getDefault().post(new EventMessage(15, book));
          }
        }
      });
    }
  }

  /**
   * Posts event code 5 with the current book, which is null if setBook has not been called.
   */
  protected void onContentClick() {
    EventBus.getDefault().post(new EventMessage(5, book));
  }

  public TextView getTitleView() {
    return titleView;
  }

  public TextView getDescriptionView() {
    return descriptionView;
  }

  public ImageView getCoverView() {
    return coverView;
  }

  public ThinButton getPayButton() {
    return payButton;
  }

  public ImageView getPlayPauseButton() {
    return playPauseButton;
  }

  public Book getBook() {
    return book;
  }

  public void setBook(Book book) {
    this.book = book;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
  }
}

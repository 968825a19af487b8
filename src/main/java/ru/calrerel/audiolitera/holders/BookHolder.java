/*
 * Holds the views of a full book card and maps each control to an EventBus message carrying the
 * bound Book or one of its authors. The adapter must call setBook and setPlaying before the
 * controls are tapped, because every listener reads those fields at click time instead of
 * capturing them. The bookmark button does not post directly but forwards to a listener supplied
 * through setBookmarkListener. Download progress is drawn by a ProgressDrawable owned by this
 * holder and updated through setProgress; the pay, subscribe and container views are only looked
 * up here and are configured through the getters.
 */
package ru.calrerel.audiolitera.holders;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.drawable.ProgressDrawable;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class BookHolder extends FlexibleViewHolder {

  private TextView titleView;
  private TextView authorView;
  private ImageView coverView;
  private ImageView playPauseButton;
  private ImageView bookmarkButton;
  private ImageView downloadButton;
  private ImageView shareButton;
  private ImageView downloadProgressView;
  private Book book;
  private boolean playing;
  private Button payOrSubscribeButton;
  private LinearLayout payContainer;
  private ThinButton payButton;
  private ThinButton subscribeButton;
  private TextView subscribeTextView;
  /**
   * May stay null; the bookmark button checks it on every tap.
   */
  private View.OnClickListener bookmarkListener;

  /**
   * Created in the constructor and set as the image of downloadProgressView, so setProgress
   * changes only its level.
   */
  private ProgressDrawable progressDrawable;

  public BookHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    coverView = (ImageView) view.findViewById(R.id.cover);
    coverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(new EventMessage(24, book));
      }
    });
    shareButton = (ImageView) view.findViewById(R.id.iv_book_share);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(new EventMessage(37, book));
      }
    });
    downloadProgressView = (ImageView) view.findViewById(R.id.iv_downloading_progress);
    progressDrawable = new ProgressDrawable();
    progressDrawable.setProgressColor(ContextCompat.getColor(view.getContext(), R.color.highlight));
    downloadProgressView.setImageDrawable(progressDrawable);
    downloadButton = (ImageView) view.findViewById(R.id.iv_download);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isAllAudioDownloaded is asked on each tap, so the choice follows the download state at
        // click time: a book not fully downloaded posts code 9, a fully downloaded one posts code
        // 17.
        if (!book.isAllAudioDownloaded()) {
          EventBus.getDefault().post(new EventMessage(9, book));
        } else {
          EventBus.getDefault().post(new EventMessage(17, book));
        }
      }
    });

    bookmarkButton = (ImageView) view.findViewById(R.id.iv_bookmark);
    // The button keeps one fixed listener that delegates to bookmarkListener, so
    // setBookmarkListener can change the behaviour on rebind without touching the view, and a tap
    // made before any listener is set is ignored.
    bookmarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (bookmarkListener != null) {
          bookmarkListener.onClick(view);
        }
      }
    });

    playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // playing defaults to false, so code 15 is posted until setPlaying(true) is called, and
        // code 16 after that.
        if (playing) {
          EventBus.getDefault().post(new EventMessage(16, book));
        } else {
          EventBus.getDefault().post(new EventMessage(15, book));
        }
      }
    });

    titleView = (TextView) view.findViewById(R.id.title);
    authorView = (TextView) view.findViewById(R.id.author);
    authorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No authors means no event; exactly one author posts code 3 with that author, and two or
        // more post code 22 with the whole book. For example, one author sends the author and
        // three authors send the book.
        if (book.getAuthors().size() > 0) {
          if (book.getAuthors().size() == 1) {
            EventBus.getDefault().post(new EventMessage(3, book.getAuthors().get(0)));
          } else {
            EventBus.getDefault().post(new EventMessage(22, book));
          }
        }
      }
    });

    payOrSubscribeButton = (Button) view.findViewById(R.id.pay_or_subscribe_btn);
    payOrSubscribeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(new EventMessage(18, book));
      }
    });
    payContainer = (LinearLayout) view.findViewById(R.id.pay_container);
    // The pay and subscribe buttons and the subscribe text get no listener in this constructor.
    payButton = (ThinButton) view.findViewById(R.id.pay);
    subscribeButton = (ThinButton) view.findViewById(R.id.subscribe);
    subscribeTextView = (TextView) view.findViewById(R.id.subscribe_text);
  }

  public TextView getTitleView() {
    return titleView;
  }

  public TextView getAuthorView() {
    return authorView;
  }

  public ImageView getPlayPauseButton() {
    return playPauseButton;
  }

  public ImageView getBookmarkButton() {
    return bookmarkButton;
  }

  public ImageView getCoverView() {
    return coverView;
  }

  public ImageView getDownloadButton() {
    return downloadButton;
  }

  public ImageView getDownloadProgressView() {
    return downloadProgressView;
  }

  public LinearLayout getPayContainer() {
    return payContainer;
  }

  /**
   * Declared as Button although the field is a ThinButton, so callers see only Button methods.
   */
  public Button getPayButton() {
    return payButton;
  }

  public ThinButton getSubscribeButton() {
    return subscribeButton;
  }

  public TextView getSubscribeTextView() {
    return subscribeTextView;
  }

  public void setBookmarkListener(View.OnClickListener bookmarkListener) {
    this.bookmarkListener = bookmarkListener;
  }

  public void setBook(Book book) {
    this.book = book;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
  }

  public void setProgress(int progress) {
    progressDrawable.setLevel(progress);
    downloadProgressView.invalidate();
  }
}

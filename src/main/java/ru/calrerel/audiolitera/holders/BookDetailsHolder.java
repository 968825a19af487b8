/*
 * Holds the detail views for one book and turns taps on the publisher and readers text into
 * EventBus messages. setBook must be called before those taps, because both listeners read the
 * book's publisher and reader lists at click time. The description text view is wrapped in a
 * ReadMoreHelper, which callers reach through getDescriptionView.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.widgets.ReadMoreHelper;

public class BookDetailsHolder extends FlexibleViewHolder {

  private TextView durationView;
  private TextView sizeView;
  private TextView publisherView;
  private TextView readersView;
  private LinearLayout readersContainer;
  private ReadMoreHelper descriptionView;
  private Book book;

  public BookDetailsHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    durationView = (TextView) view.findViewById(R.id.audio_duration);
    sizeView = (TextView) view.findViewById(R.id.audio_size);
    publisherView = (TextView) view.findViewById(R.id.publisher);
    publisherView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the first publisher is sent, with event code 3; with an empty list the tap does
        // nothing.
        if (book.getPublishers().size() > 0) {
          EventBus.getDefault().post(new EventMessage(3, book.getPublishers().get(0)));
        }
      }
    });
    readersContainer = (LinearLayout) view.findViewById(R.id.readers_container);
    readersView = (TextView) view.findViewById(R.id.readers);
    readersView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty readers list does nothing; exactly one reader posts code 3 with that reader,
        // the same code the publisher tap uses, and more than one posts code 6 with the whole
        // book. For example, one reader sends the reader and two readers send the book.
        if (book.getReaders().size() > 0) {
          if (book.getReaders().size() > 1) {
            EventBus.getDefault().post(new EventMessage(6, book));
          } else {
            EventBus.getDefault().post(new EventMessage(3, book.getReaders().get(0)));
          }
        }
      }
    });
    descriptionView = new ReadMoreHelper((TextView) view.findViewById(R.id.description));
  }

  public TextView getDurationView() {
    return durationView;
  }

  public TextView getSizeView() {
    return sizeView;
  }

  public TextView getPublisherView() {
    return publisherView;
  }

  public TextView getReadersView() {
    return readersView;
  }

  public LinearLayout getReadersContainer() {
    return readersContainer;
  }

  public ReadMoreHelper getDescriptionView() {
    return descriptionView;
  }

  public void setBook(Book book) {
    this.book = book;
  }
}

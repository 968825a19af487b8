package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.event.EventMessage;

/**
 * Genre tile whose colors are set from outside on bind; the root view must be a RelativeLayout.
 */
public class GenreHolder extends b_2 {

  private TextView titleView;
  private Genre genre;
  private RelativeLayout rootLayout;

  public GenreHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    rootLayout = (RelativeLayout) itemView;
    titleView = (TextView) itemView.findViewById(R.id.title);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setGenre(Genre genre) {
    this.genre = genre;
  }

  public void setBackgroundColor(int color) {
    rootLayout.setBackgroundColor(color);
  }

  public void setTextColor(int color) {
    titleView.setTextColor(color);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Posts event 0 with the genre; a null genre is posted when setGenre was not called.
    EventBus.a().c(new EventMessage(0, genre));
  }
}

/*
 * Shows a genre title on a coloured row and posts event code 0 with the bound Genre when the row
 * is tapped. The adapter sets the title, colours and genre through the setters. The row's root
 * view must be a RelativeLayout, because the constructor casts it.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.event.EventMessage;

public class GenreHolder extends FlexibleViewHolder {

  private TextView titleView;
  private Genre genre;
  private RelativeLayout rootLayout;

  public GenreHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
    getContentView().setOnClickListener(this);
    // The cast throws ClassCastException if the layout's root is not a RelativeLayout;
    // setBackgroundColor colours this root.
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
    // genre is null until setGenre is called, so a tap before binding posts a null payload.
    EventBus.getDefault().post(new EventMessage(0, genre));
  }
}

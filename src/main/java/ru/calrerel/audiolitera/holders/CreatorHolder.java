package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.event.EventMessage;

/**
 * Row for one Creator; a tap posts event 3 with the creator set on bind.
 */
public class CreatorHolder extends b_2 {
  private TextView titleView;
  private Creator creator;

  public CreatorHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    titleView = (TextView) view.findViewById(R.id.title);
  }

  public TextView getTitleView() {
    return titleView;
  }

  public void setCreator(Creator creator) {
    this.creator = creator;
  }

  @Override
  public void onClick(View v) {
    // The super call keeps the adapter's own click handling before the event is posted.
    super.onClick(v);
    EventBus.a().c(new EventMessage(3, creator));
  }
}

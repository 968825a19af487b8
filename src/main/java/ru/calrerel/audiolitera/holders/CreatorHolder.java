/*
 * Shows a creator's title and posts event code 3 with the bound Creator when the row is tapped;
 * setCreator must be called during binding, or the event carries null.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.event.EventMessage;

public class CreatorHolder extends FlexibleViewHolder {
  private TextView titleView;
  private Creator creator;

  public CreatorHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
    getContentView().setOnClickListener(this);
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
    // The adapter's own click handling runs before the event is posted.
    super.onClick(v);
    EventBus.getDefault().post(new EventMessage(3, creator));
  }
}

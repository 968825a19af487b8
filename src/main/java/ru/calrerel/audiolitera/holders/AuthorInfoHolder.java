/*
 * Shows a fixed HTML-formatted string in a single title view and posts EventBus event code 40 with
 * no payload when the row is tapped.
 */
package ru.calrerel.audiolitera.holders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;

public class AuthorInfoHolder extends FlexibleViewHolder {
  public AuthorInfoHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    TextView titleView = (TextView) itemView.findViewById(R.id.title);
    titleView.setText(Html.fromHtml(itemView.getContext().getString(R.string.my_books_auth_info)));
    // FlexibleAdapter 5.1 wires onClick only for adapters with an item click listener.
    getContentView().setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The adapter's own click handling runs first, then the event is posted.
    super.onClick(v);
    EventBus.getDefault().post(new EventMessage(40, null));
  }
}

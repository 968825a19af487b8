package ru.calrerel.audiolitera.holders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;

/**
 * Info row with HTML text from a string resource; a tap posts event 40 with no payload.
 */
public class AuthorInfoHolder extends b_2 {
  public AuthorInfoHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    TextView titleView = (TextView) itemView.findViewById(R.id.title);
    titleView.setText(Html.fromHtml(itemView.getContext().getString(R.string.my_books_auth_info)));
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    EventBus.a().c(new EventMessage(40, null));
  }
}

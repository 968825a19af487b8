/*
 * Book row with a remove button: a tap removes the row from the adapter and posts event code 12
 * with the bound book, while the views and other taps come from BaseBookHolder.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class BookRemoveHolder extends BaseBookHolder {

  private ThinButton removeButton;

  public BookRemoveHolder(View view, final FlexibleAdapter adapter) {
    super(view, adapter);
    removeButton = (ThinButton) view.findViewById(R.id.remove);
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // If exactly one bookmark_item row remains, the item directly above this row is removed
        // first, so removing the last bookmark also removes the item before it; the position is
        // read again on the next line, after that removal.
        if (adapter.getItemCountOfTypes(R.layout.bookmark_item) == 1) {
          adapter.removeItem(getFlexibleAdapterPosition() - 1);
        }
        adapter.removeItem(getFlexibleAdapterPosition());
        EventBus.getDefault().post(new EventMessage(12, book));
      }
    });
  }
}

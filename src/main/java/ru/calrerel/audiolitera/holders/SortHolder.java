/*
 * Header row with a title and a sort button that stays visible, unlike in SortHeaderHolder; the
 * button is exposed through getSortView so callers can wire it.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;

public class SortHolder extends FlexibleViewHolder {
    private TextView titleView;
    private TextView sortView;

    public SortHolder(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      titleView = (TextView) itemView.findViewById(R.id.title);
      sortView = (TextView) itemView.findViewById(R.id.btnSort);
      // Made visible here whatever the layout's own setting is.
      sortView.setVisibility(View.VISIBLE);
    }

  public TextView getTitleView() {
    return titleView;
  }

  public TextView getSortView() {
    return sortView;
  }
}

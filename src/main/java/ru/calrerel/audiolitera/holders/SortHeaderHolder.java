/*
 * Header row holding a title view; the layout's sort button is looked up only to hide it, so this
 * holder shows a title with no sort control.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;

public class SortHeaderHolder extends FlexibleViewHolder {
    private TextView titleView;
    private TextView sortView;

    public SortHeaderHolder(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      titleView = (TextView) itemView.findViewById(R.id.title);
      sortView = (TextView) itemView.findViewById(R.id.btnSort);
      // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
      sortView.setVisibility(View.GONE);
    }

  public TextView getTitleView() {
    return titleView;
  }
}

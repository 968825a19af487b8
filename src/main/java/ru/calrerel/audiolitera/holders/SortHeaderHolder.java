package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;

/**
 * Section header that always hides the sort control.
 */
public class SortHeaderHolder extends b_2 {
    private TextView titleView;
    private TextView sortView;

    public SortHeaderHolder(View itemView, FlexibleAdapter adapter) {
      super(itemView, adapter);
      titleView = (TextView) itemView.findViewById(R.id.title);
      sortView = (TextView) itemView.findViewById(R.id.btnSort);
      sortView.setVisibility(View.GONE);
    }

  public TextView getTitleView() {
    return titleView;
  }
}

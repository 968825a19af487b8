/*
 * Holds a single title text view whose text is set through getTitleView.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;

public class TitleHolder extends FlexibleViewHolder {

  private TextView titleView;

  public TitleHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
    titleView = (TextView) view.findViewById(R.id.title);
  }

  public TextView getTitleView() {
    return titleView;
  }
}

/*
 * Holds an image slider row and attaches the layout's own page indicator to the slider at
 * construction, so callers only have to fill slides through getSliderLayout.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;

public class SliderHolder extends FlexibleViewHolder {

  private SliderLayout sliderLayout;

  public SliderHolder(View itemView, FlexibleAdapter adapter) {
    super(itemView, adapter);
    sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
    PagerIndicator indicator = (PagerIndicator) itemView.findViewById(R.id.custom_indicator);
    // The slider uses the indicator view from this row's layout instead of its built-in one.
    sliderLayout.setCustomIndicator(indicator);
  }

  public SliderLayout getSliderLayout() {
    return sliderLayout;
  }
}

package ru.calrerel.audiolitera.holders;

import android.view.View;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holder with no views of its own, used for placeholder rows.
 */
public class PlaceholderHolder extends b_2 {

  public PlaceholderHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
  }
}

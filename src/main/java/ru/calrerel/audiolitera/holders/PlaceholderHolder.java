/*
 * Wraps a row view for the adapter without adding anything to FlexibleViewHolder or keeping
 * references to child views.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class PlaceholderHolder extends FlexibleViewHolder {

  public PlaceholderHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
  }
}

/*
 * Wraps a row view that has no fields or behaviour beyond FlexibleViewHolder.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class EmptyHolder extends FlexibleViewHolder {
  public EmptyHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
  }
}

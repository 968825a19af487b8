package ru.calrerel.audiolitera.holders;

import android.view.View;

import eu.davidea.b.b_2;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holder with no views of its own, for rows without content.
 */
public class EmptyHolder extends b_2 {
  public EmptyHolder(View view, FlexibleAdapter adapter) {
    super(view, adapter);
  }
}

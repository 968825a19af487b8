/*
 * Holds the nested RecyclerView for a collections row. It fixes that list to a left-to-right
 * horizontal LinearLayoutManager and adds a horizontal over-scroll effect. CollectionsAdapter
 * reuses this layout manager and casts it to LinearLayoutManager.
 */
package ru.calrerel.audiolitera.collections;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import ru.calrerel.audiolitera.R;

public class CollectionsViewHolder extends FlexibleViewHolder {

  private RecyclerView collectionsList;

  public CollectionsViewHolder (View view, FlexibleAdapter adapter) {
    super (view, adapter);

    collectionsList = (RecyclerView) view.findViewById (R.id.collections);
    collectionsList.setLayoutManager (new LinearLayoutManager (view.getContext (), LinearLayoutManager.HORIZONTAL, false));

    OverScrollDecoratorHelper.setUpOverScroll (collectionsList, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
  }

  public RecyclerView getCollectionsList () {
    return collectionsList;
  }
}

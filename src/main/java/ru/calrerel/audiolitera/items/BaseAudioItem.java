/*
 * Common base for the list's items. It turns FlexibleAdapter's createViewHolder and bindViewHolder
 * into newViewHolder and bindItem calls, which receive the adapter already cast to
 * AudioListAdapter. Subclasses override those two methods and getLayoutRes. The defaults here do
 * nothing or return null, 0 or false.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import ru.calrerel.audiolitera.list.AudioListAdapter;

/**
 * Base for all list items. Subclasses override getLayoutRes, and newViewHolder and bindItem instead
 * of the FlexibleAdapter createViewHolder and bindViewHolder.
 */
public class BaseAudioItem<VH extends RecyclerView.ViewHolder> extends AbstractSectionableItem<VH, CollectionHeaderItem> {

  private boolean selected = false;
  /**
   * Holds the adapter from the most recent createViewHolder call.
   */
  private AudioListAdapter adapter;

  public BaseAudioItem () {
    // No section header is attached to the item.
    super (null);
  }

  @Override
  public int getLayoutRes () {
    // Subclasses must return a real layout; 0 is not a valid layout resource.
    return 0;
  }

  @Override
  public VH createViewHolder (View view, FlexibleAdapter<IFlexible> adapter) {
    // The list adapter must be an AudioListAdapter, otherwise this cast throws ClassCastException.
    this.adapter = (AudioListAdapter) adapter;
    return newViewHolder (view, this.adapter);
  }

  public VH newViewHolder (View view, AudioListAdapter adapter) {
    return null;
  }

  @Override
  public void bindViewHolder (FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
    // checkPoint is always null when the call comes through this path.
    bindItem ((AudioListAdapter) adapter, holder, position, payloads, null);
  }

  public void bindItem (AudioListAdapter adapter, VH holder, int position, List<Object> payloads, Object checkPoint) {

  }

  @Override
  public boolean equals (Object o) {
    // Returns false for every object, including the item itself, unless a subclass overrides it.
    return false;
  }

  public void setSelected (boolean selected) {
    this.selected = selected;
  }

  public void release () {
  }
}

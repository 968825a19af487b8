/*
 * Shows a layout chosen by its caller and binds no data: the layout id given to the constructor is
 * returned from getLayoutRes, newViewHolder wraps the view in a PlaceholderHolder, and binding
 * leaves the inflated view as it is.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.PlaceholderHolder;

public class LayoutItem extends BaseAudioItem {

    public LayoutItem(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private int layoutRes;

    @Override
    public int getLayoutRes() {
        return layoutRes;
    }

    public PlaceholderHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new PlaceholderHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        // The holder must be a PlaceholderHolder, or the cast throws ClassCastException.
        bindPlaceholder(adapter, (PlaceholderHolder) holder, position, payloads, userExtra);
    }

    public void bindPlaceholder(final AudioListAdapter adapter, PlaceholderHolder holder, int position, List<Object> payloads, Object userExtra) {
    }

    @Override
    public boolean equals(Object object) {
        // Returns false even for the same instance, so no LayoutItem equals any item, itself
        // included.
        return false;
    }
}

/*
 * Wraps one Creator as a list row: newViewHolder builds a CreatorHolder for the creator_item
 * layout, and bindItem casts the holder back to CreatorHolder and gives it the creator and its
 * name. Two items are equal when their creators carry equal ids.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.CreatorHolder;

public class CreatorItem extends BaseAudioItem {

    private Creator creator;

    public CreatorItem(Creator creator) {
        this.creator = creator;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.creator_item;
    }

    public CreatorHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new CreatorHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        // The cast throws ClassCastException unless the holder passed in is a CreatorHolder, such
        // as one made by newViewHolder.
        bindCreator(adapter, (CreatorHolder) holder, position, payloads, userExtra);
    }

    public void bindCreator(final AudioListAdapter adapter, CreatorHolder holder, int position, List<Object> payloads, Object userExtra) {
        holder.setCreator(creator);
        holder.getTitleView().setText(creator.getName());
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof CreatorItem) {
            CreatorItem item = (CreatorItem) object;
            // Compares ids, not Creator objects, so two items built from separate copies of the
            // same creator are equal.
            return (item.creator.getId().equals(this.creator.getId()));
        }
        return false;
    }
}

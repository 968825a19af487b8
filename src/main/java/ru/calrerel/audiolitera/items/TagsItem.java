/*
 * A row listing string tags under a header that can be hidden. bindItem casts to TagListHolder,
 * clears the tag container, and sets the header visibility. It then hands the list to the holder
 * and adds each tag to the container in list order. All TagsItem instances equal one another.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.TagListHolder;

public class TagsItem extends BaseAudioItem {

    private List<String> tags;
    private boolean visible;

    public TagsItem(List<String> tags) {
        this.tags = tags;
        // The one-argument constructor always shows the header.
        this.visible = true;
    }

    public TagsItem(boolean visible, List<String> tags) {
        this.tags = tags;
        this.visible = visible;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tags_item;
    }

    public TagListHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new TagListHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindTags(adapter, (TagListHolder) holder, position, payloads, userExtra);
    }

    public void bindTags(final AudioListAdapter adapter, TagListHolder holder, int position, List<Object> payloads, Object userExtra) {
        // Clearing first stops tags from an earlier bind of a recycled holder from piling up with
        // the new ones.
        holder.getTagContainer().removeAllTags();
        holder.getHeader().setVisibility(this.visible ? View.VISIBLE : View.GONE);
        holder.setTags(tags);
        // A null list throws NullPointerException here; an empty list leaves the container empty.
        for (int i = 0; i < tags.size(); i++) {
            holder.getTagContainer().addTag(tags.get(i));
        }
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof TagsItem);
    }
}

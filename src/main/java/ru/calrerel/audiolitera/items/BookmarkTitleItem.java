/*
 * Static title row for the bookmark list: its holder is an EmptyHolder, binding changes nothing,
 * and any two instances compare equal.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.EmptyHolder;

public class BookmarkTitleItem extends BaseAudioItem {

    public EmptyHolder createTitleHolder(View view, AudioListAdapter adapter) {
        return new EmptyHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object listener) {
        // The adapter must pass an EmptyHolder made by newViewHolder, or this cast throws.
        bindTitle(adapter, (EmptyHolder)holder, position, payloads, listener);
    }

    /**
     * Intentionally empty: the row's content comes entirely from the layout.
     */
    public void bindTitle(final AudioListAdapter adapter, EmptyHolder holder, int position, List<Object> payloads, Object listener) {

    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createTitleHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        // Any two title items are equal, so a list treats them as the same row.
        return o instanceof BookmarkTitleItem;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bookmark_title_item;
    }
}

/*
 * Section header item that only shows a title; it is visible and not selectable, and two headers
 * compare equal when their titles match.
 */
package ru.calrerel.audiolitera.items;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.items.IHeader;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SortHeaderHolder;

public class CollectionHeaderItem extends BaseAudioItem<SortHeaderHolder> implements IHeader<SortHeaderHolder> {

    private String title;

    public CollectionHeaderItem(String title) {
        this.title = title;
        // Shown in the list and not selectable, as a section header.
        setHidden(false);
        setSelectable(false);
    }

    public SortHeaderHolder createHeaderHolder(View view, AudioListAdapter adapter) {
        return new SortHeaderHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, SortHeaderHolder holder, int position, List payloads, Object listener) {
        bindHeader(adapter, holder, position, payloads, listener);
    }

    public void bindHeader(final AudioListAdapter adapter, SortHeaderHolder holder, int position, List<Object> payloads, Object listener) {
        // Only the title is bound; the sort view of the holder is left as laid out.
        holder.getTitleView().setText(title);
    }

    @Override
    public SortHeaderHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createHeaderHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof CollectionHeaderItem) {
            // Equality by title text, so headers with the same title are treated as the same; the
            // title must be non-null.
            return title.equals(((CollectionHeaderItem) o).title);
        }
        else return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.collection_header;
    }
}

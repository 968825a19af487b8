package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SortHeaderHolder;

/**
 * Section header identified only by its title; two headers with equal titles count as the same
 * item.
 */
public class CollectionHeaderItem extends BaseAudioItem implements eu.davidea.flexibleadapter.b.f<SortHeaderHolder> {

    private String title;

    public CollectionHeaderItem(String title) {
        this.title = title;
        // Both flags are cleared in the constructor. What each one means depends on the base
        // class.
        c(false);
        a(false);
    }

    public SortHeaderHolder createHeaderHolder(View view, AudioListAdapter adapter) {
        return new SortHeaderHolder(view, adapter);
    }

    @Override
    public void onBindViewHolder(AudioListAdapter adapter, RecyclerView.w holder, int position, List payloads, Object listener) {
        bindHeader(adapter, (SortHeaderHolder)holder, position, payloads, listener);
    }

    public void bindHeader(final AudioListAdapter adapter, SortHeaderHolder holder, int position, List<Object> payloads, Object listener) {
        holder.getTitleView().setText(title);
    }

    @Override
    public RecyclerView.w newViewHolder(View view, AudioListAdapter adapter) {
        return createHeaderHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof CollectionHeaderItem) {
            return title.equals(((CollectionHeaderItem) o).title);
        }
        else return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.collection_header;
    }
}

package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SearchMoreHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

/**
 * Search "more" row whose label is built from count, total, done and extra.
 */
public class SearchMoreItem extends BaseAudioItem {

    private int done;
    private int total;
    private View.OnClickListener clickListener;
    private Integer extra;
    private int count;

    /**
     * extra is boxed into an Integer field, so it is never null.
     */
    public SearchMoreItem(View.OnClickListener clickListener, int count, int total, int done, int extra) {
        this.count = count;
        this.total = total;
        this.done = done;
        this.extra = extra;
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_more_item;
    }

    public SearchMoreHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new SearchMoreHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    /**
     * A null listener makes clicks a no-op.
     */
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindSearchMore(adapter, (SearchMoreHolder) holder, position, payloads, userExtra);
    }

    public void bindSearchMore(final AudioListAdapter adapter, SearchMoreHolder holder, int position, List<Object> payloads, Object userExtra) {
        // The holder sends clicks back to onClick here.
        holder.setClickListener(this);
        holder.getTitle().setText(PriceFormatter.formatCount(adapter.getCallbacks().getContext(), count, total, done, extra));
    }

    @Override
    public boolean equals(Object object) {
        // Never equal, even to itself, so each instance is treated as a new entry.
        return false;
    }
}

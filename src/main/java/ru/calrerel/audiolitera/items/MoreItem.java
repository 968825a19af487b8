/*
 * A "more" row that forwards clicks to a listener given at construction and can show a progress
 * bar in place of its text. bindItem casts the holder to MoreHolder, registers this item as its
 * listener, sets the text and picks visibility from the collapsed flag. setCollapsed only changes
 * the flag, so the row shows the new state on its next bind. All MoreItem instances equal one
 * another.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.MoreHolder;

public class MoreItem extends BaseAudioItem {

    private int textRes;
    private View.OnClickListener clickListener;
    /**
     * Starts false unless the three-argument constructor sets it.
     */
    private boolean collapsed;

    public MoreItem(int textRes, View.OnClickListener clickListener) {
        this.textRes = textRes;
        this.clickListener = clickListener;
        this.collapsed = false;
    }

    public MoreItem(int textRes, boolean collapsed, View.OnClickListener clickListener) {
        this.textRes = textRes;
        this.clickListener = clickListener;
        this.collapsed = collapsed;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.more_item;
    }

    public MoreHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new MoreHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    public void onClick(View view) {
        // A null listener is allowed; the click is then ignored.
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindMore(adapter, (MoreHolder) holder, position, payloads, userExtra);
    }

    public void bindMore(final AudioListAdapter adapter, MoreHolder holder, int position, List<Object> payloads, Object userExtra) {
        holder.setMoreListener(this);
        holder.getMoreTextView().setText(textRes);
        // When collapsed, the text is replaced by the progress indicator
        if (this.collapsed) {
            holder.getMoreTextView().setVisibility(View.GONE);
            holder.getProgressBar().setVisibility(View.VISIBLE);
        } else {
            holder.getMoreTextView().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.GONE);
        }
    }

    public void setCollapsed(boolean collapsed) {
        // Takes effect only when the row is bound again; the shown views are not touched here.
        this.collapsed = collapsed;
    }

    @Override
    public boolean equals(Object object) {
        // Any two MoreItems are equal regardless of text, listener or collapsed state.
        return (object instanceof MoreItem);
    }
}

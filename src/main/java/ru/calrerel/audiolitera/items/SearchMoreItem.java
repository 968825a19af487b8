/*
 * Clicks go to the listener given at construction. Binding writes a title built by
 * PriceFormatter.formatCount from three text resources and the amount. bindItem casts the holder
 * to SearchMoreHolder and registers this item as its click listener. No instance equals any other,
 * itself included.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SearchMoreHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

/**
 * Search "more" row whose label is the plural form of its text, picked for the amount.
 */
public class SearchMoreItem extends BaseAudioItem {

    private int oneTextRes;
    private int fewTextRes;
    private View.OnClickListener clickListener;
    private Integer amount;
    private int manyTextRes;

    /**
     * amount is boxed into an Integer field, so it is never null.
     */
    public SearchMoreItem(View.OnClickListener clickListener, int manyTextRes, int fewTextRes, int oneTextRes, int amount) {
        // The parameters come in many, few, one order, which is also the order formatCount
        // receives them; swapping two would show the wrong form.
        this.manyTextRes = manyTextRes;
        this.fewTextRes = fewTextRes;
        this.oneTextRes = oneTextRes;
        this.amount = amount;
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

    public void onClick(View view) {
        // A null listener makes clicks do nothing.
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindSearchMore(adapter, (SearchMoreHolder) holder, position, payloads, userExtra);
    }

    public void bindSearchMore(final AudioListAdapter adapter, SearchMoreHolder holder, int position, List<Object> payloads, Object userExtra) {
        holder.setClickListener(this);
        // The context is taken from the adapter's callbacks at bind time.
        holder.getTitle().setText(PriceFormatter.formatCount(adapter.getCallbacks().getContext(), manyTextRes, fewTextRes, oneTextRes, amount));
    }

    @Override
    public boolean equals(Object object) {
        // Always false, so even the same instance is not equal to itself.
        return false;
    }
}

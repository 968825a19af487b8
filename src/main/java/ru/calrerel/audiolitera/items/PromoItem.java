/*
 * A promo row with no data: it supplies the promo_item layout and a PromoHolder, and binding
 * leaves the inflated view unchanged.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.PromoHolder;

public class PromoItem extends BaseAudioItem {

    public PromoItem( ) {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.promo_item;
    }

    public PromoHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new PromoHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        // The cast throws ClassCastException unless the holder is a PromoHolder.
        bindPromo(adapter, (PromoHolder) holder, position, payloads, userExtra);
    }

    /**
     * Because this bind is empty, a recycled PromoHolder keeps whatever its views already hold.
     */
    public void bindPromo(final AudioListAdapter adapter, PromoHolder holder, int position, List<Object> payloads, Object userExtra) {
    }
}

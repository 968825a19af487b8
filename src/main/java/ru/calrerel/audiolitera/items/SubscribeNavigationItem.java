/*
 * A subscription entry in a FlexibleAdapter list. bindViewHolder casts to SubscribeHolder and
 * fills its description with dynamic text fetched by a fixed numeric id, using the context of the
 * holder's content view. No instance equals any other.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.holders.SubscribeHolder;
import ru.calrerel.audiolitera.webcontent.DynamicContent;

public class SubscribeNavigationItem extends AbstractFlexibleItem {

    public SubscribeNavigationItem() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.subscribe_navigation_item;
    }

    public SubscribeHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SubscribeHolder(view, adapter);
    }

    public void bindSubscribe(final FlexibleAdapter adapter, SubscribeHolder holder, int position, List payloads) {
        // The text is fetched again on every bind, so a rebind shows whatever DynamicContent
        // returns at that time.
        holder.getDescription().setText(DynamicContent.getDynamicContent(holder.getContentView().getContext(), 4068L));
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindSubscribe(adapter, (SubscribeHolder) viewHolder, position, payloads);
    }

    @Override
    public boolean equals(Object o) {
        // False even for the same instance.
        return false;
    }

}

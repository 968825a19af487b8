/*
 * A profile row whose text depends on the sign-in state held by OrderManager. When logged in, it
 * shows the account email in the highlight color; otherwise it shows a fixed "Войти" label in the
 * link color. The state is read at bind time, so the row changes only when it is bound again.
 */
package ru.calrerel.audiolitera.items;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.holders.ProfileHolder;

public class ProfileItem extends AbstractFlexibleItem {

    @Override
    public int getLayoutRes() {
        return R.layout.profile_item;
    }

    public ProfileHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProfileHolder(view, adapter);
    }

    public void bindProfile(final FlexibleAdapter adapter, ProfileHolder holder, int position, List payloads) {
        if (OrderManager.isLoggedIn()) {
            // The color is resolved through the view's own context, so the item stores no context.
            holder.email.setTextColor(ContextCompat.getColor(holder.email.getContext(), R.color.highlight));
            holder.email.setText(OrderManager.getEmail());
        } else {
            holder.email.setTextColor(ContextCompat.getColor(holder.email.getContext(), R.color.link_color));
            holder.email.setText("Войти");
        }
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindProfile(adapter, (ProfileHolder) viewHolder, position, payloads);
    }

    @Override
    public boolean equals(Object o) {
        // All ProfileItem instances equal one another.
        return (o instanceof ProfileItem);
    }
}

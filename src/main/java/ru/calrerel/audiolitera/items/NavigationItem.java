/*
 * A menu row with a text resource and an icon resource, identified by an integer id. The
 * FlexibleAdapter calls bindViewHolder, which casts to ImageTitleHolder and sets the text and the
 * icon. Equality uses only the id. The listener is kept in a public field and is not called
 * anywhere in this class.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.holders.ImageTitleHolder;

public class NavigationItem extends AbstractFlexibleItem {

    public int textRes;
    public int iconRes;
    /**
     * Also returned by getId, and the only value that equals compares.
     */
    public int id;
    public NavigationListener listener;

    public NavigationItem(int textRes, int iconRes, int id, NavigationListener listener) {
        this.textRes = textRes;
        this.id = id;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.navigation_item;
    }

    public ImageTitleHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ImageTitleHolder(view, adapter);
    }

    public void bindNavigation(final FlexibleAdapter adapter, ImageTitleHolder holder, int position, List payloads) {
        holder.getTitleView().setText(textRes);
        holder.getImageView().setImageResource(iconRes);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // Throws ClassCastException if the holder is not an ImageTitleHolder.
        bindNavigation(adapter, (ImageTitleHolder) viewHolder, position, payloads);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof NavigationItem) {
            NavigationItem item = (NavigationItem) o;
            // Two items with the same id are equal even if their text, icon or listener differ.
            return (this.id == item.id);
        }
        return false;
    }


    public interface NavigationListener {
        void onNavigate(NavigationItem item);
    }

}

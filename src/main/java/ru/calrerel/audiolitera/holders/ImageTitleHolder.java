/*
 * Binds a navigation row of an image and a title, and routes its tap to the NavigationItem at the
 * row's current adapter position. The item's listener is read on each click rather than stored, so
 * rebinding the row to another item needs no extra setup.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.items.NavigationItem;

public class ImageTitleHolder extends FlexibleViewHolder {

    private FlexibleAdapter adapter;
    private ImageView imageView;
    private TextView titleView;

    public ImageTitleHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
        getContentView().setOnClickListener(this);
        this.adapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.title);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int index = getFlexibleAdapterPosition();

        // The item at this position must be a NavigationItem or the cast fails; a null listener
        // makes the tap do nothing past the base handling.
        NavigationItem.NavigationListener listener = ((NavigationItem) adapter.getItem(index)).listener;
        if (listener != null)
            listener.onNavigate((NavigationItem) adapter.getItem(getFlexibleAdapterPosition()));

    }
}

/*
 * Shows a title row whose tap goes to the SearchMoreItem given through setClickListener, after the
 * base holder's own click handling.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.items.SearchMoreItem;

public class SearchMoreHolder extends FlexibleViewHolder {

    /**
     * Holds an item, not a listener; it stays null until set, and until then a tap does only the
     * base handling.
     */
    private SearchMoreItem clickListener;
    private TextView title;

    public SearchMoreHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
        getContentView().setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
    }

    public TextView getTitle() {
        return title;
    }

    public void setClickListener(SearchMoreItem clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(clickListener != null)
            clickListener.onClick(v);
    }
}

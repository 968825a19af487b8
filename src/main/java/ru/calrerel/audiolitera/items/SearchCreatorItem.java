/*
 * A search-result row for one creator, showing its name and a book count. bindItem casts the
 * holder to BookAmountHolder, stores the creator on it, and formats the count with
 * PriceFormatter.formatGenresAmount using the adapter's context. Equality uses the creator's name,
 * while CreatorItem compares ids.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Creator;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BookAmountHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class SearchCreatorItem extends BaseAudioItem {

    private Creator creator;

    public SearchCreatorItem(Creator creator) {
        this.creator = creator;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_creator_item;
    }

    public BookAmountHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new BookAmountHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindCreator(adapter, (BookAmountHolder) holder, position, payloads, userExtra);
    }

    public void bindCreator(final AudioListAdapter adapter, BookAmountHolder holder, int position, List<Object> payloads, Object userExtra) {
        holder.setCreator(creator);
        holder.getTitleView().setText(creator.getName());
        // The context comes from the adapter's callbacks, so those callbacks must be present when
        // the row is bound.
        holder.getBookAmount().setText(PriceFormatter.formatGenresAmount(adapter.getCallbacks().getContext(), (int) creator.getBookCount()));
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SearchCreatorItem) {
            SearchCreatorItem it = (SearchCreatorItem) object;
            // Two creators with the same name are equal even if their ids differ; a null name
            // throws NullPointerException here.
            return creator.getName().equals(it.creator.getName());
        } else {
            return false;
        }
    }
}

/*
 * A search-result row for one tag with its book count. bindItem casts the holder to TagHolder and
 * sets the tag name both as holder state and as text. It then formats the count through
 * PriceFormatter.formatGenresAmount with the adapter's context and calls limitTagWidth. Equality
 * is delegated to TagBookV2.equals.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.TagBookV2;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.TagHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class SearchTagItem extends BaseAudioItem {

    private TagBookV2 tagBook;

    public SearchTagItem(TagBookV2 tagBook) {
        this.tagBook = tagBook;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_tag_item;
    }

    public TagHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new TagHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        bindTag(adapter, (TagHolder) holder, position, payloads, userExtra);
    }

    public void bindTag(final AudioListAdapter adapter, TagHolder holder, int position, List<Object> payloads, Object userExtra) {
        // getTag() is read twice in this bind, so it must be non-null throughout.
        holder.setTagName(tagBook.getTag().getName());
        holder.getTag().setText(tagBook.getTag().getName());
        holder.getBookAmount().setText(PriceFormatter.formatGenresAmount(adapter.getCallbacks().getContext(), (int) tagBook.getBookCount()));
        // Called last, so it acts on the texts just written rather than on a recycled row's old
        // ones.
        holder.limitTagWidth();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SearchTagItem) {
            SearchTagItem other = (SearchTagItem) object;
            // The result depends on how TagBookV2 defines equals; a null tagBook here throws
            // NullPointerException.
            return tagBook.equals(other.tagBook);
        } else {
            return false;
        }
    }
}

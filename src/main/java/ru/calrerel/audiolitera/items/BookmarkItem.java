/*
 * Bookmark-list variant of BookItem built from a BookExtraData record; it sits under a collection
 * header, uses a BookRemoveHolder and binds the row's swipe layout to the adapter's swipe helper,
 * keyed by book id.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.BookRemoveHolder;

public class BookmarkItem extends BookItem {

    public BookmarkItem(CollectionHeaderItem headerItem, BookExtraData bookmark) {
        // The book comes from the bookmark record; the header item is set right after.
        super(bookmark.getBook());
        setHeader(headerItem);
    }

    @Override
    public BaseBookHolder createBookHolder(View view, AudioListAdapter adapter) {
        return new BookRemoveHolder(view, adapter);
    }

    @Override
    public void bindBook(AudioListAdapter adapter, BaseBookHolder holder, int position, List<Object> payloads, Object listener) {
        // Binding goes through BookItem with a null listener in place of the one passed in.
        super.bindBook(adapter, holder, position, payloads, null);
        // The content view must be a SwipeRevealLayout, and the swipe state is keyed by the book
        // id as a string.
        adapter.getSwipeHelper().bind((SwipeRevealLayout) holder.getContentView(), String.valueOf(book.getId()));
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createBookHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        // The bookmark layout, which must contain the swipe layout and a view for
        // BookRemoveHolder.
        return R.layout.bookmark_item;
    }
}

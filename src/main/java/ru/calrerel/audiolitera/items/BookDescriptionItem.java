/*
 * Binds the description row of a book: total duration and size through PriceFormatter, the
 * read-more description text, the first publisher and the reader line, which is hidden when the
 * book has no readers.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BookDetailsHolder;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class BookDescriptionItem extends BaseAudioItem {

    private Book book;

    public BookDescriptionItem(Book book) {
        this.book = book;
    }

    public BookDetailsHolder createDescriptionHolder(View view, AudioListAdapter adapter) {
        return new BookDetailsHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object listener) {
        // The adapter must pass a BookDetailsHolder made by newViewHolder, or this cast throws.
        bindDescription(adapter, (BookDetailsHolder)holder, position, payloads, listener);
    }

    public void bindDescription(final AudioListAdapter adapter, BookDetailsHolder holder, int position, List<Object> payloads, Object listener) {
        holder.setBook(book);
        holder.getDurationView().setText(PriceFormatter.formatDuration(book.getAudioDuration()));
        holder.getSizeView().setText(PriceFormatter.formatSize(book.getAudioSize()));
        // Only the first publisher is shown. If there is none, the publisher text is emptied, so
        // an earlier bind of this holder leaves no name behind.
        holder.getDescriptionView().setReadMoreText(book.getDescription());

        if(book.getPublishers().size() > 0)
            holder.getPublisherView().setText(book.getPublishers().get(0).getName());
        else holder.getPublisherView().setText("");
        // One reader is shown by name; with several, the first name gets a fixed suffix; with none
        // the whole readers container is hidden.
        if(book.getReaders().size() > 0) {
            if(book.getReaders().size() > 1)
                holder.getReadersView().setText(book.getReaders().get(0).getName() + " " + "и другие");
            else
                holder.getReadersView().setText(book.getReaders().get(0).getName());
            holder.getReadersContainer().setVisibility(View.VISIBLE);
        } else holder.getReadersContainer().setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createDescriptionHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.book_description_item;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for every object, itself included.
        return false;
    }
}

/*
 * Binds a compact book row: title, author line or a fixed fallback label, a price or play button
 * depending on access, and the cover. The bound holder is kept so that playback callbacks can
 * switch the play/pause icon, but only while that holder still shows this exact Book object and
 * has a pay button. Items compare equal by book id, and release refreshes the book.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.audio.QueueManager;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.utils.CoverSignature;

public class BookItem extends BaseAudioItem
        implements PlaybackManager.PlaybackListener {

    /**
     * Protected so subclasses such as BookmarkItem can read the book's id.
     */
    protected Book book;
    /**
     * Last known playing flag; states not matched in onTrackStarted keep the previous value.
     */
    private boolean playing = false;
    /**
     * Holder from the most recent bind; null before it, which makes onTrackStarted return.
     */
    private BaseBookHolder holder;

    public BookItem(Book book) {
        this.book = book;
    }

    public BaseBookHolder createBookHolder(View view, AudioListAdapter adapter) {
        return new BaseBookHolder(view, adapter);
    }

    @Override
    public void onSpeedChanged(float speed) {

    }

    @Override
    public void onTrackSelected(QueueItem item) {

    }

    @Override
    public void onTrackError(QueueItem item, String error, int code) {

    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object listener) {
        // The adapter must pass a BaseBookHolder made by newViewHolder, or this cast throws.
        bindBook(adapter, (BaseBookHolder) holder, position, payloads, listener);
    }

    public void bindBook(final AudioListAdapter adapter, BaseBookHolder holder, int position, List<Object> payloads, Object listener) {
        this.holder = holder;
        holder.setBook(book);

        holder.getTitleView().setText(book.getTitle());
        // With no authors a fixed fallback label is shown; with several, the first name gets a
        // fixed suffix.
        if(book.getAuthors().size() > 0) {
            String description = book.getAuthors().get(0).getName();
            if (book.getAuthors().size() > 1)
                description += " и другие";
            holder.getDescriptionView().setText(description);
        } else holder.getDescriptionView().setText("Сборник");

        // Layouts without a pay button skip price, access and play state entirely; onTrackStarted
        // also returns for such holders.
        if(holder.getPayButton() != null) {
            // Built by plain concatenation with the ruble sign rather than through PriceFormatter.
            holder.getPayButton().setText(book.getPrice() + " ₽");
            if (PayManager.getInstance().canAccess(book)) {
                holder.getPayButton().setVisibility(View.GONE);
                holder.getPlayPauseButton().setVisibility(View.VISIBLE);
            } else {
                holder.getPayButton().setVisibility(View.VISIBLE);
                holder.getPlayPauseButton().setVisibility(View.GONE);
                // Without access the price button gets the thin red background and link-coloured
                // text, while the play button is hidden.
                holder.getPayButton().setBackgroundResource(R.drawable.thin_red_drawable);
                holder.getPayButton().setTextDefaultColor(R.color.link_color);
            }
            final QueueManager queueManager = adapter.getCallbacks().getAudioService().getQueueManager();
            // If the current queue item belongs to this book, its state picks the icon; otherwise
            // a recycled holder is reset to play.
            if(queueManager.getCurrentItem() != null && queueManager.getCurrentItem().getAudio().getBook().equals(book)) {
                onTrackStarted(queueManager.getCurrentItem());
            }  else {
                holder.getPlayPauseButton().setImageResource(R.mipmap.ic_book_play);
            }
        }

        Glide.with(adapter.getCallbacks())
                .load(ApiClient.getResizedCoverUrl(book, 500))
                .signature(new CoverSignature(book.getCoverVersion()))
                .centerCrop()
                .placeholder(R.color.cover_place)
                .into(holder.getCoverView());
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createBookHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.book_item;
    }

    @Override
    public void onTrackStarted(QueueItem item) {
        // A holder since bound to another book's row no longer shows this item.
        if(holder == null || holder.getBook() != book)
            return;
        // Rows without a pay button never show play state.
        if(holder.getPayButton() == null)
            return;
        if(item.getAudio().getBookId().equals(book.getId())) {
            // states 401 and 403 mean the track is playing
            switch (item.getState()) {
                case 400:
                case 404:
                case 405:
                    holder.getPlayPauseButton().setImageResource(R.mipmap.ic_book_play);
                    playing = false;
                    break;
                case 401:
                case 403:
                    holder.getPlayPauseButton().setImageResource(R.mipmap.ic_book_pause);
                    playing = true;
                    break;
            }
            // Sent after the switch, so an unmatched state passes the previous playing value.
            holder.setPlaying(playing);
        }
    }

    @Override
    public void onSchedulerChanged(boolean on) {

    }

    @Override
    public void onPositionChanged(QueueItem item) {

    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their books have the same id, even if they are different Book
        // objects.
        if(o instanceof BookItem) {
            return book.getId().equals(((BookItem) o).book.getId());
        }
        else return false;
    }

    @Override
    public void release() {
        book.refresh();
    }
}

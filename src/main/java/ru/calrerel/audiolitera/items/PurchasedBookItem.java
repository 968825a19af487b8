/*
 * A purchased-book row that also receives audio and book events from the download manager. The
 * constructor hands the Pay's book to BookItem. bindBook runs the base bind, keeps the
 * DownloadHolder, then sets the download icon, the pay, the watched highlight and the current
 * progress. Later events are matched to this book by id and routed to updateProgress and
 * updateDownloadIcon.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BaseBookHolder;
import ru.calrerel.audiolitera.holders.DownloadHolder;

public class PurchasedBookItem extends BookItem implements AudioDownloadManager.AudioListener, AudioDownloadManager.BookListener {

    private Pay pay;
    /**
     * Null until the first bind, and not cleared when the holder is later reused for another row.
     */
    private DownloadHolder holder;

    public PurchasedBookItem(Pay pay) {
        super(pay.getBook());
        this.pay = pay;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.purchased_book;
    }

    @Override
    public BaseBookHolder createBookHolder(View view, AudioListAdapter adapter) {
        // Must return a DownloadHolder, since bindBook casts the holder to that type.
        return new DownloadHolder(view, adapter);
    }

    // Values outside 0..100 hide the progress and show the download button again
    public void updateProgress(int progress) {
        // Events that arrive before any bind, or after the holder was bound to another book's row,
        // are dropped.
        if (holder != null && holder.getBook() == book) {
            // Example: 0 and 100 show the progress bar, while -1 and 101 hide it; onBookFinished
            // passes 101 to land in the hiding branch.
            if (progress > -1 && progress <= 100) {
                holder.getRippleLayout().setVisibility(View.GONE);
                holder.getDownloadingProgress().setVisibility(View.VISIBLE);
                holder.setProgress(progress);
            } else {
                holder.getRippleLayout().setVisibility(View.VISIBLE);
                holder.getDownloadingProgress().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindBook(final AudioListAdapter adapter, BaseBookHolder baseHolder, int position, List<Object> payloads, Object userExtra) {
        // The base bind receives null instead of userExtra.
        super.bindBook(adapter, baseHolder, position, payloads, null);

        // Stored before updateDownloadIcon and updateProgress run, because both read this field;
        // calling them earlier would use the previous holder or hit null.
        this.holder = (DownloadHolder) baseHolder;

        updateDownloadIcon();

        // Asks the download manager for the book's current progress, so a rebound row shows the
        // right state without waiting for the next event.
        int bookProgress = adapter.getCallbacks().getAudioService().getDownloadManager().getProgress(book);
        this.holder.setPay(pay);
        // Boolean.TRUE.equals treats a null watched flag as not watched, so the highlight is
        // shown.
        if (Boolean.TRUE.equals(pay.getIsWatched())) {
            this.holder.getHighlightView().setVisibility(View.INVISIBLE);
        } else {
            this.holder.getHighlightView().setVisibility(View.VISIBLE);
        }
        updateProgress(bookProgress);
    }


    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createBookHolder(view, adapter);
    }


    /**
     * Queued, progress and error events for single audio files change nothing; only finished and
     * removed refresh the icon.
     */
    @Override
    public void onAudioQueued(Audio audio) {

    }

    @Override
    public void onAudioProgress(Audio audio, int progress) {

    }

    @Override
    public void onAudioError(Audio audio, int reason, Object extra) {

    }

    @Override
    public void onAudioFinished(Audio audio) {
        if (book.getId().equals(audio.getBookId())) {
            updateDownloadIcon();
        }
    }

    @Override
    public void onAudioRemoved(Audio audio) {
        if (book.getId().equals(audio.getBookId())) {
            updateDownloadIcon();
        }
    }

    @Override
    public void onBookQueued(Book book) {
        if (this.book.getId().equals(book.getId())) {
            // A newly queued book shows the progress bar at 0.
            updateProgress(0);
        }
    }

    @Override
    public void onBookProgress(Book book, int progress) {
        if (this.book.getId().equals(book.getId())) {
            updateProgress(progress);
        }
    }

    @Override
    public void onBookError(Book book, int reason, Object extra) {
    }

    @Override
    public void onBookFinished(Book book) {
        if (this.book.getId().equals(book.getId())) {
            // 101 is outside 0..100, so progress is hidden and the download button comes back
            // before the icon is refreshed.
            updateProgress(101);
            updateDownloadIcon();
        }
    }

    /**
     * Throws NullPointerException if called before the first bind, because holder is still null.
     * Does nothing once the holder was bound to another book's row.
     */
    public void updateDownloadIcon() {
        if (holder.getBook() != book) return;
        if (book.isAllAudioDownloaded()) {
            holder.getDownloadButton().setImageResource(R.mipmap.ic_book_internal_storage);
        } else {
            holder.getDownloadButton().setImageResource(R.mipmap.ic_book_download);
        }
    }
}

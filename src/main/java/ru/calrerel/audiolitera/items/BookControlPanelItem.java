/*
 * Binds the control-panel row for one book in an AudioListAdapter list: title, first author,
 * cover, bookmark and download icons, play/pause state and, when PayManager denies access, a price
 * button plus a subscription offer. bindControlPanel keeps the bound holder in controlPanel, and
 * the download and playback listener callbacks later write to that same holder, ignoring events
 * whose book id differs from this book's. updateBookmarkIcon and updateDownloadIcon read
 * controlPanel directly, so they can only be called after a bind has set it. showDownloadProgress
 * and onTrackStarted instead do nothing while no holder is bound.
 */
package ru.calrerel.audiolitera.items;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.Sku;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.audio.QueueManager;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.BookHolder;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.pay.SubscriptionInfo;
import ru.calrerel.audiolitera.ui.dialogs.MessageDialog;
import ru.calrerel.audiolitera.utils.CoverSignature;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class BookControlPanelItem extends BaseAudioItem
        implements AudioDownloadManager.AudioListener,
                   AudioDownloadManager.BookListener,
                   PlaybackManager.PlaybackListener {

    /**
     * The book this row shows; its id is compared against the id in every listener callback so
     * events for other books are ignored.
     */
    private Book book;

    /**
     * Holder from the most recent bind, null before the first one; the asynchronous price callback
     * and the listener methods update whichever holder this field points at when they run.
     */
    private BookHolder controlPanel;

    public BookControlPanelItem(Book book) {
        this.book = book;
    }

    /**
     * Holder factory used by newViewHolder; being public and non-final, a subclass can return its
     * own BookHolder type here.
     */
    public BookHolder createControlPanel(View view, AudioListAdapter adapter) {
        return new BookHolder(view, adapter);
    }

    @Override
    public void onSpeedChanged(float speed) {

    }

    // Values outside 0..100 hide the progress view and show the download button
    public void showDownloadProgress(int progress) {
        // A call before any bind is dropped. Examples traced through the range check: onBookQueued
        // passes 0, so the bar shows at zero; onBookFinished passes 101 and -1 also fails the
        // range, so the download button comes back.
        if(controlPanel != null) {
            if(progress > 100 || progress <= -1) {
                controlPanel.getDownloadButton().setVisibility(View.VISIBLE);
                controlPanel.getDownloadProgressView().setVisibility(View.GONE);
            } else {
                controlPanel.getDownloadButton().setVisibility(View.GONE);
                controlPanel.getDownloadProgressView().setVisibility(View.VISIBLE);
                controlPanel.setProgress(progress);
            }
        }
    }

    @Override
    public void onTrackSelected(QueueItem item) {

    }

    @Override
    public void onTrackError(QueueItem item, String error, int code) {

    }

    @Override
    public void bindItem(final AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, final Object listener) {
        // The adapter must pass a holder made by newViewHolder, a BookHolder, or this cast throws.
        bindControlPanel(adapter, (BookHolder) holder, position, payloads, listener);
    }

    public void bindControlPanel(final AudioListAdapter adapter, final BookHolder holder, int position, List<Object> payloads, final Object listener) {
        // This context is later cast to AppCompatActivity for the dialog, so the adapter's
        // callbacks must supply an activity.
        final Context context = adapter.getCallbacks().getContext();
        // Stored before the icon updates below, because both of them dereference controlPanel.
        controlPanel = holder;
        controlPanel.setBook(book);
        updateBookmarkIcon();
        updateDownloadIcon();
        controlPanel.getTitleView().setText(book.getTitle());
        // Drops a click listener left on a recycled holder; only the no-subscription branch sets a
        // new one, so other books do not open that dialog.
        controlPanel.getSubscribeTextView().setOnClickListener(null);

        // Access decides the whole purchase block: with access the pay container is hidden and
        // nothing below configures the pay or subscribe views.
        boolean canAccess = PayManager.getInstance().canAccess(book);

        if(canAccess) {
            controlPanel.getPayContainer().setVisibility(View.GONE);
        } else {
            controlPanel.getPayContainer().setVisibility(View.VISIBLE);
            String payText = controlPanel.getPayButton().getContext().getString(R.string.book_control_panel_pay);
            // The resource string is a format pattern that receives the book price, formatted with
            // PriceFormatter's locale.
            controlPanel.getPayButton().setText(String.format(PriceFormatter.getLocale(), payText, book.getPrice()));
            controlPanel.getPayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayManager.getInstance().showPaymentDialog(book);
                }
            });
            // For a book excluded from subscription, the subscribe button starts disabled and
            // grey; when an allow date is known it is enabled again with the highlight colour and
            // a coming-soon label, and the date goes into the explanatory text.
            if(book.getIsNoSubscribe()) {
                controlPanel.getSubscribeButton().setEnabled(false);
                controlPanel.getSubscribeButton().setTextDefaultColor(R.color.light_grey);
                controlPanel.getSubscribeButton().setText(R.string.book_control_panel_subscribe_disabled);
                if(book.getAllowSubscribeDate() == null) {
                    controlPanel.getSubscribeTextView().setText(Html.fromHtml(context.getString(R.string.book_control_panel_subscribe_disabled_text)));
                } else {
                    // Dot-separated day, month and four-digit year; the English locale keeps the
                    // digits independent of the device locale.
                    String date = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(book.getAllowSubscribeDate());
                    controlPanel.getSubscribeTextView().setText(Html.fromHtml(context.getString(R.string.book_control_panel_subscribe_coming_soon_text, date)));
                    controlPanel.getSubscribeButton().setEnabled(true);
                    controlPanel.getSubscribeButton().setTextDefaultColor(R.color.highlight);
                    controlPanel.getSubscribeButton().setText(R.string.book_control_panel_subscribe_coming_soon);
                }
                controlPanel.getSubscribeTextView().setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                // Tapping the text opens a dialog that shows the allow date, or a fixed fallback
                // phrase when no date is set.
                controlPanel.getSubscribeTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String dateText;
                        if(book.getAllowSubscribeDate() != null) {
                            dateText = "— " + new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(book.getAllowSubscribeDate());
                        } else {
                            dateText = "пока неизвестна";
                        }
                        MessageDialog dlg = MessageDialog.newInstance(context.getString(R.string.book_control_panel_subscribe_coming_soon_dialog_title), context.getString(R.string.book_control_panel_subscribe_coming_soon_dialog_text, dateText));
                        // Needs the context to be an AppCompatActivity to reach its fragment
                        // manager.
                        dlg.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }
                });

            } else {
                // Read into a final local so the anonymous price callback can use it.
                final String accessText = holder.getSubscribeButton().getContext().getString(R.string.book_control_panel_access);
                controlPanel.getSubscribeTextView().setTextColor(ContextCompat.getColor(context, R.color.highlight));
                // Placeholder text shown until requestDetails delivers the monthly subscription
                // price.
                controlPanel.getSubscribeTextView().setText(R.string.pay_no_price);
                (new SubscriptionInfo(PayManager.SubscribeType.stMonth)).requestDetails(new SubscriptionInfo.SubscriptionListener() {
                    @Override
                    public void onDetailsLoaded(Sku details) {
                        // The callback arrives later, so it re-checks the holder and formats the
                        // loaded price into the access text of the holder bound at that moment.
                        if (controlPanel != null) {
                            controlPanel.getSubscribeTextView().setText(String.format(PriceFormatter.getLocale(), accessText, PriceFormatter.formatPrice(details)));
                        }
                    }
                });
                controlPanel.getSubscribeButton().setEnabled(true);
                // Widths are only known after layout, so the label is chosen in a one-shot layout
                // listener that removes itself before measuring.
                controlPanel.getSubscribeButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        controlPanel.getSubscribeButton().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int textWidth = (int) controlPanel.getSubscribeButton().getPaint().measureText(controlPanel.getSubscribeButton().getContext().getString(R.string.book_control_panel_subscribe_long));
                        // Example: a 300 px button and a long label measuring 280 px give
                        // extraSpace 20, so the long label is used; a measure of 300 px gives 0,
                        // so the short label is used.
                        int extraSpace = controlPanel.getSubscribeButton().getWidth() - textWidth;
                        if (extraSpace > 0) {
                            controlPanel.getSubscribeButton().setText(R.string.book_control_panel_subscribe_long);
                        } else {
                            controlPanel.getSubscribeButton().setText(R.string.book_control_panel_subscribe_short);
                        }
                    }
                });
            }
            // Set for both subscription branches; when the button is disabled Android delivers no
            // clicks, so only enabled buttons start a monthly subscription.
            controlPanel.getSubscribeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayManager.getInstance().subscribe(PayManager.SubscribeType.stMonth);
                }
            });
        }
        // The first author's name is shown, with a fixed suffix appended when there are several;
        // the author view is hidden when the list is empty.
        if(book.getAuthors().size() > 0) {
            String authorName = book.getAuthors().get(0).getName();
            if(book.getAuthors().size() > 1)
                authorName += " и другие";
            controlPanel.getAuthorView().setText(authorName);
            controlPanel.getAuthorView().setVisibility(View.VISIBLE);
        } else {
            controlPanel.getAuthorView().setVisibility(View.GONE);
        }

        // A null bookmark flag is not Boolean.FALSE, so it posts the remove event.
        controlPanel.setBookmarkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // event 11 adds the book to bookmarks, 12 removes it
                if (Boolean.FALSE.equals(book.getExtraData().getIsBookmark())) {
                    EventBus.getDefault().post(new EventMessage(11, book));
                } else {
                    EventBus.getDefault().post(new EventMessage(12, book));
                }
                // The icon is re-read from the flag right after posting, so it shows whatever
                // value the flag holds at that moment.
                updateBookmarkIcon();
            }
        });

        // Cover requested at size 500; the signature carries the cover version, so a new version
        // is not served from Glide's cache of the old image.
        Glide.with(adapter.getCallbacks())
                .load(ApiClient.getResizedCoverUrl(book, 500))
                .signature(new CoverSignature(book.getCoverVersion()))
                .centerCrop()
                .placeholder(R.color.cover_place)
                .into(holder.getCoverView());

        // Restores the current download state on each bind, since a recycled holder may still show
        // another book's progress.
        showDownloadProgress(adapter.getCallbacks().getAudioService().getDownloadManager().getProgress(book));

        final QueueManager queueManager = adapter.getCallbacks().getAudioService().getQueueManager();
        // No current queue item yet (the queue loads in the background) leaves the play icon.
        if(queueManager.getCurrentItem() != null && queueManager.getCurrentItem().getAudio().getBook().equals(book)) {
            // Reuses the playback callback so bind and live updates pick icons by the same state
            // rules.
            onTrackStarted(queueManager.getCurrentItem());
        }  else {
            // Resets a recycled holder to the play icon when this book is not the current queue
            // item.
            controlPanel.getPlayPauseButton().setImageResource(R.mipmap.ic_book_cover_play);
        }
    }

    @Override
    public void onAudioQueued(Audio audio) {

    }

    @Override
    public void onAudioProgress(Audio audio, int progress) {

    }

    @Override
    public void onAudioError(Audio audio, int errorCode, Object data) {

    }

    @Override
    public void onBookQueued(Book book) {
        // Queueing shows the progress view at zero instead of the download button.
        if(this.book.getId().equals(book.getId())) {
            showDownloadProgress(0);
        }
    }

    @Override
    public void onBookProgress(Book book, int progress) {
        if(this.book.getId().equals(book.getId())) {
            showDownloadProgress(progress);
        }
    }

    @Override
    public void onBookError(Book book, int errorCode, Object data) {

    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        // Delegates to createControlPanel so a subclass overriding that factory also changes the
        // holder type.
        return createControlPanel(view, adapter);
    }

    @Override
    public void onTrackStarted(QueueItem item) {
        if(controlPanel == null)
            return;
        // Only tracks of this book change the button; others leave it alone.
        if(item.getAudio().getBookId().equals(book.getId())) {
            // Starts false on each call, so any state outside the listed cases keeps the current
            // icon but still reports not playing to setPlaying.
            boolean playing = false;
            // states 401 and 403 mean the track is playing
            switch (item.getState()) {
                case 400:
                case 404:
                case 405:
                    controlPanel.getPlayPauseButton().setImageResource(R.mipmap.ic_book_cover_play);
                    break;
                case 401:
                case 403:
                    controlPanel.getPlayPauseButton().setImageResource(R.mipmap.ic_book_cover_pause);
                    playing = true;
                    break;
            }
            controlPanel.setPlaying(playing);
        }
    }

    @Override
    public void onBookFinished(Book book) {
        if(this.book.getId().equals(book.getId())) {
            // 101 is outside the 0..100 range, so the progress view hides and the download button
            // returns, with its icon re-evaluated next.
            showDownloadProgress(101);
            updateDownloadIcon();
        }
    }

    @Override
    public void onSchedulerChanged(boolean on) {

    }

    @Override
    public void onPositionChanged(QueueItem item) {

    }

    @Override
    public void onAudioFinished(Audio audio) {
        if(book.getId().equals(audio.getBookId())) {
            // A finished or removed file can change whether all of the book's audio is on the
            // device, so the icon is recomputed.
            updateDownloadIcon();
        }
    }

    @Override
    public void onAudioRemoved(Audio audio) {
        if(book.getId().equals(audio.getBookId())) {
            updateDownloadIcon();
        }
    }

    /**
     * Requires a prior bind; the icon shows local storage only when every audio of the book is
     * downloaded.
     */
    public void updateDownloadIcon() {
        if(book.isAllAudioDownloaded()) {
            controlPanel.getDownloadButton().setImageResource(R.mipmap.ic_book_internal_storage);
        } else {
            controlPanel.getDownloadButton().setImageResource(R.mipmap.ic_book_download);
        }
    }
    @Override
    public boolean equals(Object o) {
        // Returns false for every object, itself included.
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.book_control_panel;
    }

    /**
     * Requires a prior bind; the icon follows the book's bookmark flag.
     */
    public void updateBookmarkIcon() {
        if (book.getExtraData().getIsBookmark()) {
            controlPanel.getBookmarkButton().setImageResource(R.mipmap.ic_book_track);
        } else {
            controlPanel.getBookmarkButton().setImageResource(R.mipmap.ic_book_no_track);
        }
    }
}

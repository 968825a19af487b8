/*
 * For one book, offers a monthly subscription or a single purchase, plus support and
 * restore-purchase actions. The book id comes from the arguments, or from the saved state after
 * recreation, and the book itself is loaded through DaoFacade. A description page loads into a
 * WebView through WebContentLoader while a progress block covers the hidden scroll content;
 * pageListener swaps them once the page loads or fails. The monthly price arrives asynchronously
 * from SubscriptionInfo, and that request is cancelled in onDestroyView. Buttons are disabled when
 * PayManager reports an active subscription or that the book is already bought. The support and
 * restore actions post EventMessage objects on the default EventBus.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.Sku;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.pay.SubscriptionInfo;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.DynamicContent;
import ru.calrerel.audiolitera.webcontent.WebContentLoader;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class SubscriptionDialog extends DialogFragment {

    /**
     * One key serves both the arguments bundle and the saved instance state.
     */
    private static final String ARG_BOOK_ID = "arg_book_id";

    private WebView description;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private RelativeLayout progressContainer;
    private ScrollView contentScroll;
    private SubscriptionInfo subscription;
    private Long bookId;
    private ThinButton payBookButton;
    private RelativeLayout writeToSupportButton;
    private RelativeLayout restorePurchaseButton;

    /**
     * The content scroll is shown after both success and failure, so the purchase buttons stay
     * reachable even without the description; the error container is never shown by this listener.
     */
    private WebContentLoader.ContentListener pageListener = new WebContentLoader.ContentListener() {
        @Override
        public void onPageLoaded(View page) {
            description.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadStarted(View page) {
            // INVISIBLE rather than GONE keeps the WebView's layout space while the page loads.
            description.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFailed(View page) {
            // On failure the description is removed from the layout, and the rest of the content
            // is shown without it.
            description.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }
    };

    public static SubscriptionDialog newInstance(Long bookId) {
        SubscriptionDialog dialog = new SubscriptionDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_BOOK_ID, bookId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only once onCreateView has set the id, so an early save leaves the key out.
        if (bookId != null) {
            outState.putLong(ARG_BOOK_ID, bookId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved state takes priority over the arguments; a saved state without the key yields 0
        // from getLong.
        bookId = savedInstanceState == null ? getArguments().getLong(ARG_BOOK_ID) :
                savedInstanceState.getLong(ARG_BOOK_ID);
        // Final so that the click listeners and the price text below can use the loaded book.
        final Book book = DaoFacade.loadById(Book.class, bookId);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.audio_subscription_or_pay, null);

        ((TextView) view.findViewById(R.id.subtitle)).setText(DynamicContent.getDynamicContent(getContext(), 4072L));

        description = (WebView) view.findViewById(R.id.content_description);
        WebContentLoader.create(description)
                .setListener(pageListener)
                .load(4073L, false);

        errorContainer = (LinearLayout) view.findViewById(R.id.error_message_container);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        // Starting state: error hidden, progress shown, and content hidden until pageListener
        // reacts to the page load.
        errorContainer.setVisibility(View.GONE);

        progressContainer = (RelativeLayout) view.findViewById(R.id.progress_loader_container);
        progressContainer.setVisibility(View.VISIBLE);

        contentScroll = (ScrollView) view.findViewById(R.id.content);
        contentScroll.setVisibility(View.GONE);

        final TextView priceNextTime = (TextView) view.findViewById(R.id.price_next_time);
        // Kept in a field so that onDestroyView can cancel the price-details request started here.
        subscription = new SubscriptionInfo(PayManager.SubscribeType.stMonth);
        subscription.requestDetails(new SubscriptionInfo.SubscriptionListener() {
            @Override
            public void onDetailsLoaded(Sku data) {
                // The price text stays as inflated until details arrive; the price is formatted
                // from the Sku with PriceFormatter's locale.
                priceNextTime.setText(String.format(PriceFormatter.getLocale(),
                        getString(R.string.pay_or_subscribe_dialog_price_next_time),
                        PriceFormatter.formatPrice(data)));
            }
        });

        ThinButton subscribeMonthButton = (ThinButton) view.findViewById(R.id.subscribe_month_btn);
        // A true result from canAccess with a null book greys out the next-period price and turns
        // the monthly button into a disabled "already subscribed" button; the click listener is
        // still attached below.
        if (PayManager.getInstance().canAccess((Book) null)) {
            priceNextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_disabled));
            subscribeMonthButton.setEnabled(false);
            subscribeMonthButton.setTextDefaultColor(R.color.dialog_disabled);
            subscribeMonthButton.setText(R.string.pay_already_subscribed);
        }
        subscribeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stMonth);
            }
        });

        payBookButton = (ThinButton) view.findViewById(R.id.pay_book_btn);
        // A bought book gets a disabled "already bought" button; otherwise the button shows the
        // book's price.
        if (PayManager.getInstance().isBookBought(book)) {
            payBookButton.setEnabled(false);
            payBookButton.setTextDefaultColor(R.color.dialog_disabled);
            payBookButton.setText(R.string.pay_already_book_bought);
        } else {
            payBookButton.setText(String.format(PriceFormatter.getLocale(),
                    getString(R.string.pay_or_subscribe_dialog_book_price), book.getPrice()));
        }

        payBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().showPaymentDialog(book);
            }
        });

        ((TextView) view.findViewById(R.id.book_name)).
                setText(String.format(PriceFormatter.getLocale(), getString(R.string.audio_subscription_book_name), book.getTitle()));

        writeToSupportButton = (RelativeLayout) view.findViewById(R.id.write_to_support_btn);
        writeToSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support and restore actions hand off work through the event bus with codes
                // 32 and 36, and neither closes the dialog.
                EventBus.getDefault().post(new EventMessage(32, null));
            }
        });

        restorePurchaseButton = (RelativeLayout) view.findViewById(R.id.restore_purchase_btn);
        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventMessage(36, null));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts a new details request each time it runs, so the pending one is
        // cancelled whenever the view is destroyed.
        subscription.cancelRequest();
        super.onDestroyView();
    }

}

/*
 * Shows a borderless dialog that offers either a monthly subscription or a one-off purchase of a
 * given book. newInstance stores the title resource and the book id as arguments. onCreateView
 * reads both back (from the saved state after a restore), loads the Book and asks SubscriptionInfo
 * for the monthly price. Each button is disabled when PayManager reports that the subscription or
 * the book is already owned, and otherwise it calls PayManager to start the purchase. The pending
 * price request is cancelled in onDestroyView.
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
import android.widget.TextView;

import org.solovyev.android.checkout.Sku;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.pay.SubscriptionInfo;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class PayOrSubscribeDialog extends DialogFragment {

    private Long bookId;
    private ThinButton payBookButton;
    private SubscriptionInfo subscriptionHelper;
    /**
     * This default is replaced in onCreateView by the value stored under "arg_title_id".
     */
    private int titleId = R.string.pay_or_subscribe_dialog_listen_title;

    /**
     * The arguments are the only source of both values on first creation. Passing a null bookId
     * throws when it is unboxed for putLong.
     */
    public static PayOrSubscribeDialog newInstance(int titleId, Long bookId) {
        PayOrSubscribeDialog dialog = new PayOrSubscribeDialog();
        Bundle args = new Bundle();
        args.putInt("arg_title_id", titleId);
        args.putLong("arg_book_id", bookId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The width is 90% of the screen, truncated by the int cast. A 1080 px screen gives 972.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookId = savedInstanceState == null ? getArguments().getLong("arg_book_id") : savedInstanceState.getLong("arg_book_id");
        Book book = DaoFacade.loadById(Book.class, bookId);
        View view = inflater.inflate(R.layout.pay_or_subscribe_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        // titleId is read from the same bundle as bookId, which keeps the two consistent after a
        // restore.
        titleId =  (savedInstanceState == null ? getArguments() : savedInstanceState).getInt("arg_title_id");
        title.setText(titleId);

        final TextView priceNextTimeView = (TextView)view.findViewById(R.id.price_next_time);
        subscriptionHelper = new SubscriptionInfo(PayManager.SubscribeType.stMonth);
        // The details arrive asynchronously, so the next-period price text is filled in only once
        // the callback runs.
        subscriptionHelper.requestDetails(new SubscriptionInfo.SubscriptionListener() {
            @Override
            public void onDetailsLoaded(Sku product) {
                priceNextTimeView.setText(
                        String.format(PriceFormatter.getLocale(),
                                getString(R.string.pay_or_subscribe_dialog_price_next_time),
                                PriceFormatter.formatPrice(product)));
            }
        });

        ThinButton subscribeMonthButton = (ThinButton)view.findViewById(R.id.subscribe_month_btn);
        // The cast picks the Book overload of isSubscribed. When a subscription is active, the
        // price text and the button are greyed out and the button is relabelled.
        if (PayManager.getInstance().isSubscribed((Book) null)) {
            priceNextTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_disabled));
            subscribeMonthButton.setEnabled(false);
            subscribeMonthButton.setTextDefaultColor(R.color.dialog_disabled);
            subscribeMonthButton.setText(R.string.pay_already_subscribed);
        }

        // A disabled button does not deliver clicks, so this listener acts only when no
        // subscription is active.
        subscribeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stMonth);
            }
        });

        payBookButton = (ThinButton)view.findViewById(R.id.pay_book_btn);
        // If the book is already bought, the button is disabled and relabelled. Otherwise it shows
        // the book's stored price in the string resource.
        if (PayManager.getInstance().isBookBought(book)) {
            payBookButton.setEnabled(false);
            payBookButton.setTextDefaultColor(R.color.dialog_disabled);
            payBookButton.setText(R.string.pay_already_book_bought);
        }
        else {
            payBookButton.setText(String.format(PriceFormatter.getLocale(), getString(R.string.pay_or_subscribe_dialog_book_price), book.getPrice()));
        }
        payBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().buyBook(book);
            }
        });

        TextView payPreTitle = (TextView) view.findViewById(R.id.pay_pre_text);
        // The pre-text is changed only when the dialog is opened with the download title. Any
        // other title keeps the layout's text.
        if (titleId == R.string.pay_or_subscribe_dialog_download_title) {
            payPreTitle.setText("\u041a\u0443\u043f\u0438\u0442\u044c \u044d\u0442\u0443 \u043a\u043d\u0438\u0433\u0443");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a restored instance, which reads both from the saved state.
        if (bookId != null) {
            outState.putLong("arg_book_id", bookId);
        }
        outState.putInt("arg_title_id", titleId);
    }

    @Override
    public void onDestroyView() {
        // This cancels the details request started in onCreateView before the view it would update
        // is destroyed.
        subscriptionHelper.cancelRequest();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

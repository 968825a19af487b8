/*
 * Shows a subscription dialog with week, month, three-month and year plans, each starting
 * PayManager.subscribe with its own type. The description loads into a WebView, and
 * contentCallback switches between the progress spinner and the scrolling content as that load
 * starts, finishes or fails. Prices arrive asynchronously through one SubscriptionInfo per plan.
 * The three-month and year requests start only inside the month callback, because their savings
 * text is computed against the month price. Support and restore buttons post codes on the default
 * EventBus, and onDestroyView cancels all four price requests.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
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
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.pay.SubscriptionInfo;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.DynamicContent;
import ru.calrerel.audiolitera.webcontent.WebContentLoader;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class SubscribeDialogFragment extends DialogFragment {
    /**
     * The price holders are kept as fields so onDestroyView can cancel their requests.
     */
    private SubscriptionInfo yearPrice;
    private WebView descriptionView;
    private SubscriptionInfo monthPrice;
    private SubscriptionInfo threeMonthPrice;
    private SubscriptionInfo weekPrice;
    private RelativeLayout progressContainer;
    private LinearLayout errorContainer;
    private ScrollView contentScroll;
    private RelativeLayout supportButton;
    private RelativeLayout restorePurchaseButton;
    /**
     * On failure the description stays hidden but the rest of the content is still shown, so the
     * plans stay usable.
     */
    private WebContentLoader.ContentListener contentCallback = new WebContentLoader.ContentListener() {
        @Override
        public void onPageLoaded(View view) {
            descriptionView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }
        @Override
        public void onLoadStarted(View view) {
            descriptionView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(View view) {
            descriptionView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the window to 90% of the screen in each direction, e.g. 1080x1920 gives 972x1728.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog content is set, so this runs here
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.subscribe_dialog, null);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(DynamicContent.getDynamicContent(getContext(), 4070L));

        descriptionView = (WebView) view.findViewById(R.id.content_description);
        // contentCallback receives the load's start, success and failure, and drives the
        // visibility of the views below.
        WebContentLoader.create(descriptionView).setListener(contentCallback).load(4071L, false);

        errorContainer = (LinearLayout) view.findViewById(R.id.error_message_container);
        errorContainer.setVisibility(View.GONE);
        progressContainer = (RelativeLayout) view.findViewById(R.id.progress_loader_container);
        // Starts in the loading state: spinner visible and content hidden until contentCallback
        // runs.
        progressContainer.setVisibility(View.VISIBLE);

        contentScroll = (ScrollView) view.findViewById(R.id.content);
        contentScroll.setVisibility(View.GONE);

        supportButton = (RelativeLayout) view.findViewById(R.id.write_to_support_btn);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts code 32 on the default EventBus for whichever subscriber handles it.
                EventBus.getDefault().post(new EventMessage(32, null));
            }
        });

        restorePurchaseButton = (RelativeLayout) view.findViewById(R.id.restore_purchase_btn);
        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts code 36 on the default EventBus in the same way.
                EventBus.getDefault().post(new EventMessage(36, null));
            }
        });

        // Week subscription setup
        final ThinButton subscribeWeekBtn = (ThinButton) view.findViewById(R.id.subscribe_week_btn);
        subscribeWeekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stWeek);
            }
        });
        // The week price does not depend on any other price, so it is requested by itself.
        weekPrice = new SubscriptionInfo(PayManager.SubscribeType.stWeek);
        weekPrice.requestDetails(new SubscriptionInfo.SubscriptionListener() {
            @Override
            public void onDetailsLoaded(Sku sku) {
                subscribeWeekBtn.setText(String.format(PriceFormatter.getLocale(), getString(R.string.subscribe_dialog_week),
                        PriceFormatter.formatPrice(sku)));
            }
        });


        // Month, 3 month, year subscriptions setup
        final TextView priceNextTimeText = (TextView) view.findViewById(R.id.price_next_time);
        // All three are created up front so that onDestroyView can cancel them even if their
        // requests never started.
        monthPrice = new SubscriptionInfo(PayManager.SubscribeType.stMonth);
        threeMonthPrice = new SubscriptionInfo(PayManager.SubscribeType.stThreeMonth);
        yearPrice = new SubscriptionInfo(PayManager.SubscribeType.stYear);


        final ThinButton subscribeMonthBtn = (ThinButton) view.findViewById(R.id.subscribe_month_btn);
        subscribeMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stMonth);
            }
        });
        final TextView threeMonthText = (TextView) view.findViewById(R.id.subscribe_3_month_text);
        threeMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stThreeMonth);
            }
        });
        final TextView threeMonthSavingMoneyText = (TextView) view.findViewById(R.id.subscribe_3_month_saving_money_text);

        final TextView yearText = (TextView) view.findViewById(R.id.subscribe_year_text);
        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayManager.getInstance().subscribe(PayManager.SubscribeType.stYear);
            }
        });
        final TextView yearSavingMoneyText = (TextView) view.findViewById(R.id.subscribe_year_saving_money_text);

        monthPrice.requestDetails(new SubscriptionInfo.SubscriptionListener() {
            @Override
            public void onDetailsLoaded(final Sku monthSku) {
                priceNextTimeText.setText(String.format(PriceFormatter.getLocale(), getString(R.string.pay_or_subscribe_dialog_price_next_time),
                        PriceFormatter.formatPrice(monthSku)));
                // Nested so that monthSku is in scope; the savings compare three times the month
                // price with the three-month price.
                threeMonthPrice.requestDetails(new SubscriptionInfo.SubscriptionListener() {
                    @Override
                    public void onDetailsLoaded(Sku threeMonthSku) {
                        threeMonthText.setText(String.format(PriceFormatter.getLocale(), getString(R.string.subscribe_dialog_three_month),
                                PriceFormatter.formatPrice(threeMonthSku)));
                        threeMonthSavingMoneyText.setText(String.format(PriceFormatter.getLocale(), getString(R.string.subscribe_dialog_safe_money),
                                PriceFormatter.formatDifference(monthSku, 3, threeMonthSku)));
                    }
                });
                yearPrice.requestDetails(new SubscriptionInfo.SubscriptionListener() {
                    @Override
                    public void onDetailsLoaded(Sku yearSku) {
                        yearText.setText(String.format(PriceFormatter.getLocale(), getString(R.string.subscribe_dialog_year),
                                PriceFormatter.formatPrice(yearSku)));
                        // The year savings compare the month price over 12 months with the year
                        // price, using the same monthSku.
                        yearSavingMoneyText.setText(String.format(PriceFormatter.getLocale(), getString(R.string.subscribe_dialog_safe_money),
                                PriceFormatter.formatDifference(monthSku, 12, yearSku)));
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // All four are cancelled before the view goes away, so late price callbacks do not reach
        // its views.
        yearPrice.cancelRequest();
        threeMonthPrice.cancelRequest();
        monthPrice.cancelRequest();
        weekPrice.cancelRequest();
        super.onDestroyView();
    }
}

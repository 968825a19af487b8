/*
 * Decides what the user may play and runs the ways to pay for it. One shared instance holds the
 * running Billing, the subscriptions the store reports as active, and the listeners told of
 * changes. setActivity must come before a store purchase or the payment dialog, since both use
 * that activity's checkout; detach ends the link. Store inventory loads fill the subscription set,
 * write bought books as Pay rows and then tell the listeners, and canAccess reads that set and
 * those rows. Card payment instead asks the server for an order and hands its page to
 * PayDiffActivity.
 */
package ru.calrerel.audiolitera.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseVerifier;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.AudioLiteraApplication;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookDao;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.auth.MakeOrderRequest;
import ru.calrerel.audiolitera.internet.model.MakeOrderData;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.ui.PayDiffActivity;
import ru.calrerel.audiolitera.ui.dialogs.PayChoiceDialog;
import ru.calrerel.audiolitera.utils.PriceFormatter;

/**
 * Access to books: bought books (Pay rows of the user database) and store subscriptions. Store
 * purchases go through Checkout; card purchases through an order on the server, paid on its page
 * in PayDiffActivity.
 */
public class PayManager {

    /**
     * The store subscriptions; each has its own product id.
     */
    public enum SubscribeType {
        /**
         * The sku strings are store product ids: loadPurchases asks the store for all four, and
         * subscribe and SubscriptionInfo look one up by its type.
         */
        stWeek("subscription_week"),
        stMonth("subscription_month"),
        stThreeMonth("subscription_three_months"),
        stYear("subscription_year");

        private final String sku;

        SubscribeType(String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return sku;
        }
    }

    public interface BookListener {
        /**
         * book is the book whose access changed, or null when it may be any.
         */
        void onBookChanged(Object book);
    }

    /**
     * Created lazily by getInstance; every caller shares this one object and all of its state.
     */
    private static PayManager instance;

    private Billing billing;
    /**
     * Application-wide checkout for inventory loads; it is started on first use and dropped
     * whenever getBilling makes a new Billing, since it is bound to the old one.
     */
    private Checkout inventoryCheckout;
    /**
     * Set together with activity by setActivity and cleared by detach; while it is null,
     * startPurchase does nothing and onActivityResult forwards nothing.
     */
    private ActivityCheckout checkout;
    private Activity activity;
    private final List<BookListener> listeners = new ArrayList<>();
    /*Купленные в магазине подписки*/
    private final Set<String> subscriptions = new HashSet<>();

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * One Billing serves the running application.
     */
    public Billing getBilling() {
        // A Billing is rebuilt when none exists or when it was made for another application
        // context than the current one; inventoryCheckout is cleared so that the next load starts
        // a checkout on the new Billing.
        if (billing == null || billing.getContext() != AudioLiteraApplication.getInstance().getApplicationContext()) {
            inventoryCheckout = null;
            billing = new Billing(AudioLiteraApplication.getInstance(), new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return AudioLiteraApplication.getInstance().getString(R.string.billing_public_key);
                }

                // Without the app's key no store purchase can be verified: none is taken.
                @Override
                public PurchaseVerifier getPurchaseVerifier() {
                    return new PurchaseVerifier() {
                        @Override
                        public void verify(List<Purchase> purchases, RequestListener<List<Purchase>> listener) {
                            listener.onSuccess(new ArrayList<Purchase>());
                        }
                    };
                }
            });
        }
        return billing;
    }

    public void setActivity(Activity activity) {
        // Detaching first stops the previous activity's checkout, so at most one ActivityCheckout
        // is running at a time.
        detach();
        this.activity = activity;
        checkout = Checkout.forActivity(activity, getBilling());
        // The checkout must be started before startPurchaseFlow or onActivityResult can use it.
        checkout.start();
    }

    public void detach() {
        if (checkout != null) {
            checkout.stop();
            checkout = null;
        }
        activity = null;
    }

    public void addListener(BookListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookListener listener) {
        listeners.remove(listener);
    }

    public void notifyBookChanged(Object book) {
        // A copy, since a listener may remove itself while being told
        for (BookListener listener : new ArrayList<>(listeners)) {
            listener.onBookChanged(book);
        }
    }

    /**
     * Reads the purchases again and tells the listeners.
     */
    public void updatePurchases(Object book) {
        loadPurchases(false);
    }

    public void loadBillingInfo() {
        loadPurchases(false);
    }

    public void restorePurchases() {
        loadPurchases(true);
    }

    /**
     * Asks the store for the owned products: active subscriptions are kept, bought books are saved
     * as Pay rows. With report, the user is told whether anything was found.
     */
    private void loadPurchases(final boolean report) {
        // getBilling may replace the Billing and clear inventoryCheckout, so it runs before the
        // null check below.
        Billing billing = getBilling();
        if (inventoryCheckout == null) {
            inventoryCheckout = Checkout.forApplication(billing);
            inventoryCheckout.start();
        }
        // All four subscription ids and every owned purchase are asked for in one inventory
        // request.
        List<String> subscriptionSkus = new ArrayList<>();
        for (SubscribeType type : SubscribeType.values()) {
            subscriptionSkus.add(type.getSku());
        }
        inventoryCheckout.loadInventory(Inventory.Request.create().loadAllPurchases().loadSkus(ProductTypes.SUBSCRIPTION, subscriptionSkus),
                new Inventory.Callback() {
                    @Override
                    public void onLoaded(Inventory.Products products) {
                        // The set is emptied before it is refilled, so a subscription no longer
                        // reported as purchased stops granting access.
                        subscriptions.clear();
                        // found counts purchased subscriptions plus purchased books that match a
                        // book row; for example, one active subscription and two matched books
                        // give 3, and only 0 picks the nothing-found message.
                        int found = 0;
                        for (Purchase purchase : products.get(ProductTypes.SUBSCRIPTION).getPurchases()) {
                            if (purchase.state == Purchase.State.PURCHASED) {
                                subscriptions.add(purchase.sku);
                                found++;
                            }
                        }
                        for (Purchase purchase : products.get(ProductTypes.IN_APP).getPurchases()) {
                            // A purchased product that matches no book row is not counted.
                            if (purchase.state == Purchase.State.PURCHASED && saveBookPurchase(purchase) != null) {
                                found++;
                            }
                        }
                        if (report) {
                            Toast.makeText(AudioLiteraApplication.getInstance(),
                                    found > 0 ? R.string.pay_restore_done : R.string.pay_restore_none, Toast.LENGTH_SHORT).show();
                        }
                        // Null tells the listeners that the access of any book may have changed.
                        notifyBookChanged(null);
                    }
                });
    }

    /**
     * Saves a store purchase of a book as its Pay row; returns the book, or null when no book has
     * the purchase's product id.
     */
    private Book saveBookPurchase(Purchase purchase) {
        // When several books carry the product id, only the first one gets the Pay row.
        List<Book> books = DaoFacade.queryBuilder(Book.class).where(BookDao.Properties.ProductId.eq(purchase.sku)).list();
        if (books.isEmpty()) {
            return null;
        }
        Book book = books.get(0);
        // An existing Pay row is left as it is, so repeated restores keep the first purchase date;
        // the row's id is the book's id, which isBookBought looks up.
        if (Database.loadById(Pay.class, book.getId()) == null) {
            Database.save(Pay.class, new Pay(book.getId(), new Date(purchase.time), false, false));
        }
        return book;
    }

    /**
     * Hands the store's result to the checkout that started the purchase flow; the hosting
     * activity has to call this, and results that arrive after detach are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkout != null) {
            checkout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null book asks whether there is a subscription.
     */
    public boolean canAccess(Book book) {
        if (book == null) {
            return isSubscribed(null);
        }
        // Access comes from a free flag that is exactly TRUE (a null flag counts as not free),
        // then a Pay row, then a subscription that covers the book, checked in that order.
        return Boolean.TRUE.equals(book.getIsFree()) || isBookBought(book) || isSubscribed(book);
    }

    /**
     * Fragments (local type 1) are open to everyone; the other audios need access to their book.
     */
    public boolean canAccess(Audio audio) {
        // A fragment needs no check of its book; any other type falls back to canAccess(Book),
        // where a null book means the subscription alone decides.
        return audio.getIsFree().intValue() == Audio.TYPE_FRAGMENT || canAccess(audio.getBook());
    }

    /**
     * Whether a subscription is active and, for a book, whether it covers that book (books marked
     * no-subscribe are only sold).
     */
    public boolean isSubscribed(Book book) {
        // Example: with subscription_month active, a book whose no-subscribe flag is TRUE gives
        // false, and a null or FALSE flag gives true; with an empty set the answer is always
        // false.
        return !subscriptions.isEmpty() && (book == null || !Boolean.TRUE.equals(book.getIsNoSubscribe()));
    }

    public boolean isBookBought(Book book) {
        // True once a Pay row with the book's id exists, whether it came from a purchase or from a
        // restore.
        return book != null && Database.loadById(Pay.class, book.getId()) != null;
    }

    public void subscribe(SubscribeType type) {
        startPurchase(ProductTypes.SUBSCRIPTION, type.getSku(), null);
    }

    /**
     * Buys the book in the store under its product id.
     */
    public void buyBook(Book book) {
        startPurchase(ProductTypes.IN_APP, book.getProductId(), book);
    }

    private void startPurchase(String product, String sku, final Book book) {
        // With no activity checkout the purchase request is dropped without any message.
        if (checkout == null) {
            return;
        }
        checkout.startPurchaseFlow(product, sku, null, new RequestListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // A non-null book marks a book purchase; null means a subscription, whose sku is
                // added at once without waiting for the next inventory load.
                if (book != null) {
                    saveBookPurchase(purchase);
                } else {
                    subscriptions.add(purchase.sku);
                }
                notifyBookChanged(book);
            }

            @Override
            public void onError(int response, Exception e) {
                // A cancel by the user shows nothing, and every other store error shows the same
                // message.
                if (response != ResponseCodes.USER_CANCELED) {
                    Toast.makeText(AudioLiteraApplication.getInstance(), R.string.pay_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Offers card or store payment for one book.
     */
    public void showPaymentDialog(final Book book) {
        // The dialog needs a FragmentActivity's fragment manager, so any other activity, or none
        // at all, means no dialog.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        final PayChoiceDialog dialog = new PayChoiceDialog();
        Bundle args = new Bundle();
        args.putLong("arg_book_id", book.getId());
        dialog.setArguments(args);
        dialog.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payByCard(book);
            }
        });
        dialog.setGooglePlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyBook(book);
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * The order is made for the account's e-mail; without an account the e-mail is asked for.
     */
    private void payByCard(final Book book) {
        if (OrderManager.isLoggedIn()) {
            makeCardOrder(book, OrderManager.getEmail());
            return;
        }
        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.pay_card_email_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pay_card_email_title)
                .setView(emailField)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed e-mail is trimmed and then checked; an invalid one only shows
                        // a message, and the dialog closes without making an order.
                        String email = emailField.getText().toString().trim();
                        if (PriceFormatter.isValidEmail(email)) {
                            makeCardOrder(book, email);
                        } else {
                            Toast.makeText(AudioLiteraApplication.getInstance(), R.string.pay_card_email_invalid, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Makes the order on the server and opens its payment page; PayDiffActivity checks the order
     * when the page is closed.
     */
    private void makeCardOrder(final Book book, final String email) {
        MakeOrderRequest request = new MakeOrderRequest();
        request.bookId = book.getId();
        request.productId = book.getProductId();
        // The server gets the payment type together with both the book id and its store product
        // id.
        request.paymentType = "card";
        ApiClient.newInstance().makeOrder(email, request, new Callback<MakeOrderData>() {
            @Override
            public void onResponse(Call<MakeOrderData> call, Response<MakeOrderData> response) {
                MakeOrderData order = response.body();
                // A missing body, a missing payment page or an activity detached while the request
                // ran all go to onFailure, so the user sees the same error message; the HTTP code
                // only goes into the exception, which onFailure does not show.
                if (order == null || order.redirectUrl == null || activity == null) {
                    onFailure(call, new IllegalStateException("No payment page, HTTP " + response.code()));
                    return;
                }
                Intent intent = new Intent(activity, PayDiffActivity.class);
                // The book id and e-mail go along with the page URL, so PayDiffActivity has what
                // it needs to look up this order.
                intent.putExtra("book_id", book.getId());
                intent.putExtra("email", email);
                intent.putExtra("redirect_url", order.redirectUrl);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(Call<MakeOrderData> call, Throwable t) {
                Toast.makeText(AudioLiteraApplication.getInstance(), R.string.pay_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

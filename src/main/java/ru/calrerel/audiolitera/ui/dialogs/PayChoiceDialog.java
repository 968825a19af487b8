/*
 * Shows a borderless dialog that offers two ways to pay for one book: by card or through Google
 * Play. It loads the Book by an id taken from the arguments or the saved state, then fills in the
 * author, the title and the card price. Both pay buttons are wired to listeners that the caller
 * supplies. A PriceLoader started in onCreateView reports the Google Play price to
 * BookPurchaseListener, which rewrites the Google Play button and, for ruble prices, shows how
 * much the two prices differ. onPause releases the loader.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.solovyev.android.checkout.Sku;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.pay.PriceLoader;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class PayChoiceDialog extends DialogFragment {

    /**
     * This is read from the "arg_book_id" argument. The dialog has no factory method, so the
     * caller must put a long under that key before showing it.
     */
    private Long bookId;

    /**
     * These listeners are attached to the buttons in onCreateView, so the setters must be called
     * before the view is built. They are not written to the saved state.
     */
    private View.OnClickListener cardClickListener;
    private View.OnClickListener googlePlayClickListener;

    /*Используется для получения цены покупки книги через Google Play*/
    private PriceLoader checkoutHelper;
    /**
     * The price callback updates this button and the view below after onCreateView has returned.
     */
    private ThinButton googlePlayButton;
    private TextView priceSavingView;

    public void setCardClickListener(View.OnClickListener listener) {
        cardClickListener = listener;
    }

    public void setGooglePlayClickListener(View.OnClickListener listener) {
        googlePlayClickListener = listener;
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

        if (getDialog().getWindow() != null)
        	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // On restore this reads the saved state, where onSaveInstanceState keeps the id.
        bookId = savedInstanceState == null ? getArguments().getLong("arg_book_id") : savedInstanceState.getLong("arg_book_id");
        // The author line falls back to a fixed label when the book has no authors. Otherwise only
        // the first author's name is shown.
        Book book = DaoFacade.loadById(Book.class, bookId);
        View view = inflater.inflate(R.layout.pay_choice_dialog, null);

        TextView author = (TextView) view.findViewById(R.id.author);
        int creatorsCount = book.getAuthors().size();
        author.setText(creatorsCount > 0 ? book.getAuthors().get(0).getName() : "\u0411\u0435\u0437 \u0430\u0432\u0442\u043e\u0440\u0430");

        TextView title = (TextView) view.findViewById(R.id.book_title);
        title.setText(book.getTitle());

        ThinButton cardButton = (ThinButton)view.findViewById(R.id.pay_card_btn);
        cardButton.setOnClickListener(cardClickListener);
        // The card price is the book's stored price string, inserted into the string resource as
        // is.
        cardButton.setText(getString(R.string.pay_choice_dialog_card_price, book.getPrice()));

        googlePlayButton = (ThinButton)view.findViewById(R.id.pay_google_play_btn);
        googlePlayButton.setOnClickListener(googlePlayClickListener);
        priceSavingView = (TextView)view.findViewById(R.id.price_saving_money);
        // A new loader is created each time the view is built, and the listener captures this
        // view's book.
        checkoutHelper = new PriceLoader();
        checkoutHelper.addPriceListener(new BookPurchaseListener(book));
        checkoutHelper.loadPrices();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bookId != null) {
            outState.putLong("arg_book_id", bookId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loader field is set only in onCreateView, and the null check covers a pause before
        // that has run.
        if (checkoutHelper != null)
            checkoutHelper.release();
    }

    private class BookPurchaseListener implements PriceLoader.PriceListener {

        private Book book;

        public BookPurchaseListener(Book book) {
            this.book = book;
        }

        @Override
        public String getSku() {
            // The book's product id serves as the SKU whose price is requested.
            return book.getProductId();
        }

        @Override
        public void onPriceLoaded(Sku product, String priceCategoryName) {
            googlePlayButton.setText(String.format(
                    PriceFormatter.getLocale(),
                    getString(R.string.pay_choice_dialog_google_play_price),
                    PriceFormatter.formatPrice(product)));

            // The saving is shown only when the currency code is "RUB". For any other currency the
            // saving line is hidden.
            if (product.detailedPrice.currency.equals("RUB")) {
                // detailedPrice.amount is in millionths of the currency unit. For example,
                // 149000000 splits into integral 149 and fractional 0, which gives "149".
                long integral = product.detailedPrice.amount / 1000000;
                long fractional = product.detailedPrice.amount % 1000000;
                // The remainder is padded to six digits, so 149050000 gives "149.050000".
                String googlePlayPriceStr = fractional == 0 ? String.format(PriceFormatter.getLocale(), "%d", integral) : String.format(PriceFormatter.getLocale(), "%1$d.%2$06d", integral, fractional);
                try {
                    // The saving is the Google Play price minus the card price. For example, "149"
                    // minus "99" gives 50.0, which "#.##" formats as "50" with at most two
                    // decimals.
                    double saving = Double.parseDouble(googlePlayPriceStr) - Double.parseDouble(book.getPrice());
                    priceSavingView.setText(getString(R.string.pay_choice_dialog_card_features,
                            new DecimalFormat("#.##").format(saving)));
                }
                catch (NumberFormatException ex) {
                    // If either price string cannot be parsed as a double, the saving line is
                    // hidden instead of showing a wrong figure.
                    priceSavingView.setVisibility(View.GONE);
                    com.thin.downloadmanager.util.Log.e("PayChoiceDialog", "Can't convert prices");
                }
            }
            else {
                priceSavingView.setVisibility(View.GONE);
            }
        }
    }
}

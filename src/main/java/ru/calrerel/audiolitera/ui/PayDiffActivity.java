/*
 * Shows a payment page in a WebView and, when the activity is destroyed, asks the server for the
 * book's orders and records the succeeded ones locally. onCreate reads the book id, email and
 * redirect URL from the intent extras and loads the URL, and the page finishes itself when it
 * navigates to a URL containing the local address. onDestroy shows a progress dialog on the
 * MainActivity instance and calls fetchOrderForBook with the saved email and book id. For each
 * succeeded order it saves a Pay entry and, if the book is stored locally, reports the purchase
 * and may offer a sign-in dialog. A failed request, or no succeeded order, shows an error toast.
 */
package ru.calrerel.audiolitera.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.AudioLiteraApplication;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.audio.AnalyticsManager;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.model.OrderInfo;
import ru.calrerel.audiolitera.internet.model.ResponseData;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.dialogs.AuthAfterPurchaseDialog;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class PayDiffActivity extends AppCompatActivity {

    private WebView webView;
    private Long bookId;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_diff);
        this.webView = (WebView) findViewById(R.id.content);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A redirect to the local address ends the payment page
                if (url.contains("127.0.0.1")) {
                    finish();
                }
                // Returning false lets the WebView load every URL itself, the local one included,
                // while finish closes the activity.
                return false;
            }
        });
        // The extras bundle must be present; Bundle.getLong gives 0 when the key is absent.
        bookId = getIntent().getExtras().getLong("book_id");
        email = getIntent().getExtras().getString("email");
        String redirectUrl = getIntent().getExtras().getString("redirect_url");
        webView.loadUrl(redirectUrl);
    }

    @Override
    public void onDestroy() {
        // The order check needs MainActivity as host for the progress and auth dialogs, so without
        // it the activity is destroyed with no check.
        if (MainActivity.getInstance() == null) {
            super.onDestroy();
            return;
        }
        // Check the orders of the book once the payment page is closed
        final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.getInstance(), "", getString(R.string.pay_checking), true);
        ApiClient.newInstance().fetchOrderForBook(email, bookId, new Callback<ResponseData<OrderInfo>>() {
            @Override
            public void onResponse(Call<ResponseData<OrderInfo>> call, Response<ResponseData<OrderInfo>> response) {
                progressDialog.dismiss();
                boolean isPayFound = false;
                List<OrderInfo> orderInfos = response.body().items;
                // A null item list is treated as no orders, which leads to the error toast below.
                for (int i = 0; orderInfos != null && i < orderInfos.size(); i++) {
                    OrderInfo info = orderInfos.get(i);
                    if (info.status.equals("succeeded")) {
                        Pay pay = new Pay();
                        pay.setBookId(info.bookId);
                        pay.setIsPromo(true);
                        pay.setIsWatched(false);
                        // The current time is the fallback when the server date cannot be parsed
                        // with the yyyy-MM-dd HH:mm:ss pattern and the PriceFormatter locale.
                        Date paymentDate = new Date(System.currentTimeMillis());
                        try {
                            paymentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", PriceFormatter.getLocale()).parse(info.paymentDate);
                        } catch (ParseException e) {
                            com.thin.downloadmanager.util.Log.e("PayDiffActivity",
                                    "Can't parse payment date. Source line has been format " + info.paymentDate);
                        }
                        pay.setCreated(paymentDate);
                        Database.save(Pay.class, pay);
                        // The Pay entry is already saved at this point; analytics, the PayManager
                        // notice and the auth dialog only happen when the book exists in the local
                        // database.
                        Book book = DaoFacade.loadById(Book.class, info.bookId);
                        if (book != null) {
                            AnalyticsManager.getInstance().addPurchase(book, 1);
                            PayManager.getInstance().notifyBookChanged(null);
                            // The auth dialog is offered once per succeeded order while no one
                            // is logged in.
                            if (!OrderManager.isLoggedIn()) {
                                AuthAfterPurchaseDialog.newInstance(email).show(MainActivity.getInstance().getSupportFragmentManager(), null);
                            }
                        }
                        // Set for every succeeded order, even when its book is not stored locally,
                        // so no error toast is shown in that case.
                        isPayFound = true;
                    }
                }
                if (!isPayFound) {
                    Toast.makeText(AudioLiteraApplication.getInstance().getApplicationContext(), R.string.pay_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseData<OrderInfo>> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AudioLiteraApplication.getInstance().getApplicationContext(), R.string.pay_error, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
        // Runs right after the request is queued, so the callbacks run once this activity is gone
        // and use only MainActivity and the application context.
        super.onDestroy();
    }

}

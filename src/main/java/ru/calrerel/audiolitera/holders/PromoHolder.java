/*
 * Runs the promo-code row of an audio list: a code typed into the field is sent to the server when
 * the keyboard action fires, and the result is shown in a status line. Gaining focus pins the list
 * at its top with scrolling off, hides the activity's bottom bar and registers a one-shot keyboard
 * listener that adds or removes a trailing spacer item; losing focus undoes this. A successful
 * reply stores new Pay records and inserts their book items into the same adapter. The holder
 * casts its adapter to AudioListAdapter, the layout manager to CustomLayoutManager and the
 * activity to MainActivity, so it works only in that setup.
 */
package ru.calrerel.audiolitera.holders;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import io.fabric.sdk.android.Fabric;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.model.PromoData;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.LayoutItem;
import ru.calrerel.audiolitera.items.PurchasedBookItem;
import ru.calrerel.audiolitera.ui.MainActivity;
import ru.calrerel.audiolitera.widgets.CustomLayoutManager;

public class PromoHolder extends FlexibleViewHolder {

    private RelativeLayout promoBar;
    private TextView statusText;
    private ProgressBar progressBar;
    private ImageButton clearButton;
    private EditText promoCodeInput;
    /**
     * The request in flight, if any; activatePromo cancels it before starting another, and null
     * means nothing is pending.
     */
    private Call<PromoData> promoCall;
    /**
     * Set when focus is gained, and unregistered by the listener itself the first time the
     * keyboard closes.
     */
    private Unregistrar keyboardListener;
    private AudioListAdapter adapter;

    public PromoHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        // The cast fails at construction for any adapter that is not an AudioListAdapter.
        this.adapter = (AudioListAdapter) adapter;

        promoBar = (RelativeLayout) view.findViewById(R.id.promo_bar);

        promoCodeInput = (EditText) view.findViewById(R.id.promo_code);
        promoCodeInput.setOnFocusChangeListener(focusListener);
        promoCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                activatePromo(promoCodeInput.getText().toString());
                hideKeyboard(promoCodeInput);

                // Returning false leaves the action unconsumed, so the editor's default handling
                // of it still runs.
                return false;
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.promo_progress);
        progressBar.setVisibility(View.GONE);

        clearButton = (ImageButton) view.findViewById(R.id.promo_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the user is still typing, the button only empties the field and keeps the
                // focus and the keyboard.
                if (promoCodeInput.getText().length() != 0 && KeyboardVisibilityEvent.isKeyboardVisible(PromoHolder.this.adapter.getCallbacks().getActivity())) {
                    promoCodeInput.getText().clear();
                } else {
                    // Otherwise it fully resets: empty field, no focus, and the default hint in
                    // the status line.
                    clearPromoCode();
                    statusText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.light_grey));
                    statusText.setText(R.string.promo_title_how_take);
                    // Runs the focus-loss branch directly so scrolling, the bottom bar and the bar
                    // background are restored.
                    focusListener.onFocusChange(promoCodeInput, false);
                    hideKeyboard(promoCodeInput);
                }
            }
        });

        statusText = (TextView) view.findViewById(R.id.promo_status);

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the status line posts code 39 with no payload.
                EventBus.getDefault().post(new EventMessage(39, null));
            }
        });
    }

    // Intercepts move gestures so the list does not scroll under the touch
    RecyclerView.OnItemTouchListener scrollListener = new RecyclerView.OnItemTouchListener() {

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
           return e.getAction() == MotionEvent.ACTION_MOVE;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Requires the adapter to be attached to a RecyclerView whose layout manager is a
            // CustomLayoutManager.
            final CustomLayoutManager layoutManager = (CustomLayoutManager) adapter.getRecyclerView().getLayoutManager();

            if (hasFocus) {
                // Watches the soft keyboard to keep a bottom spacer only while it is hidden
                keyboardListener = KeyboardVisibilityEvent.registerEventListener(adapter.getCallbacks().getActivity(), new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            // The instanceof check keeps repeated closes from stacking several
                            // spacer items at the end.
                            if (!(adapter.getItem(adapter.getItemCount() - 1) instanceof LayoutItem))
                                adapter.addItem(new LayoutItem(R.layout.bottom_empty_item));
                            // Dropping focus and unregistering make the listener fire for one
                            // close only; the next focus gain registers a fresh one.
                            promoCodeInput.clearFocus();
                            keyboardListener.unregister();
                        } else {
                            // Removes whatever item is last, so the spacer must sit at the end; a
                            // list holding one item is left alone.
                            if (adapter.getItemCount() > 1)
                                adapter.removeItem(adapter.getItemCount() - 1);
                        }

                        Log.d("PromoHolder", isOpen ? " OPEN " : "CLOSE");
                    }
                });

                // The list is moved to its first position and frozen there while the user edits.
                layoutManager.scrollToPosition(0);
                layoutManager.setScrollEnabled(false);

                MainActivity mainActivity = (MainActivity) adapter.getCallbacks().getActivity();
                mainActivity.getBottomBar().setVisibility(View.GONE);
                promoBar.setBackgroundResource(R.drawable.promo_bar_background_white);
                statusText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.light_grey));
            } else {
                layoutManager.setScrollEnabled(true);

                MainActivity mainActivity = (MainActivity) adapter.getCallbacks().getActivity();
                mainActivity.getBottomBar().setVisibility(View.VISIBLE);
                statusText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.light_grey));
                statusText.setText(R.string.promo_title_how_take);

                // The bar stays white while a code is entered and turns dark only when the field
                // is empty.
                if (!promoCodeInput.getText().toString().isEmpty())
                    promoBar.setBackgroundResource(R.drawable.promo_bar_background_white);
                else
                    promoBar.setBackgroundResource(R.drawable.promo_bar_background_dark);

                hideKeyboard(promoCodeInput);
            }
        }
    };

    /**
     * Cancelling makes Retrofit call onFailure for the old call, where the isCanceled check keeps
     * it from hiding the new request's spinner.
     */
    private void cancelRequest() {
        if (promoCall != null) {
            promoCall.cancel();
            promoCall = null;
        }
    }

    public void clearPromoCode() {
        promoCodeInput.getText().clear();
        promoCodeInput.clearFocus();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the spinner in place of the status line, drops any earlier request and enqueues a new
     * one; the callback restores the views and writes the outcome.
     */
    public void activatePromo(final String promoNumber) {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);

        cancelRequest();

        ApiClient apiClient = new ApiClient();
        promoCall = apiClient.getPromo(promoNumber);
        promoCall.enqueue(new Callback<PromoData>() {
            @Override
            public void onResponse(Call<PromoData> call, Response<PromoData> response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);

                    PromoData pd = response.body();
                    // An empty body means the server rejected the code; the error body is then
                    // parsed as PromoData to read its error code.
                    if (pd == null) {
                        String errorBody = response.errorBody().string();
                        PromoData promoError = new Gson().fromJson(errorBody, PromoData.class);

                        statusText.setTextColor(ContextCompat.getColor(getContentView().getContext(), R.color.link_color));

                        // Code 1001 shows the invalid-code message and 1002 the already-activated
                        // one; any other code changes only the color and keeps the previous text.
                        switch (promoError.error.errorCode) {
                            case 1001:
                                statusText.setText(R.string.promo_invalid);
                                break;

                            case 1002:
                                statusText.setText(R.string.promo_already_activated);
                                break;
                        }
                    } else {
                        statusText.setTextColor(ContextCompat.getColor(getContentView().getContext(), R.color.highlight));
                        statusText.setText(R.string.promo_has_been_activated);

                        List<Pay> payList = new ArrayList<>();

                        // Each book in the reply becomes a Pay dated now; it is saved and shown
                        // only if no Pay with that book id exists, so activating a code twice adds
                        // no duplicate rows.
                        for (int i = 0; i < pd.data.size(); i++) {
                            Pay pay = new Pay(pd.data.get(i), new Date(System.currentTimeMillis()), true, false);
                            if (Database.loadById(Pay.class, pay.getBookId()) == null) {
                                Database.save(Pay.class, pay);
                                // Inserting at position 1 puts each new book right under the first
                                // row, so with two new books A then B, B ends up above A.
                                adapter.addItem(1, new PurchasedBookItem(pay));
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while handling the reply, such as a missing error body or one
                    // without an error object, lands here and shows a generic error message.
                    statusText.setTextColor(ContextCompat.getColor(getContentView().getContext(), R.color.link_color));
                    statusText.setText("Произошла неизвестная ошибка");
                    Fabric.getLogger().e("PromoHolder", ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<PromoData> call, Throwable t) {
                // A cancelled call has been replaced by a newer request that owns the progress state
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                }
                statusText.setText(R.string.common_no_bad_app);
            }
        });
    }
}

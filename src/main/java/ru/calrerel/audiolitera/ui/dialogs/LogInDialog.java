/*
 * Shows a borderless log-in dialog and handles its three actions. The log-in button checks the
 * email and password locally, then calls OrderManager.logIn while a shared progress dialog is on
 * screen. On success it reloads purchases, refreshes the host activity's navigation and closes the
 * dialog. The forgot-password link sends a reset request for the typed email through ApiClient and
 * reports the outcome in an alert. The help button shows a registration hint.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.internet.model.ResponseData;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.ui.MainActivity;

public class LogInDialog extends DialogFragment {

    /**
     * Both network actions share this progress dialog, and it is created again on each
     * onCreateView. It is not cancelable, so only the request callbacks close it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog takes 90% of the screen width, truncated by the int cast. For example, 1081
        // px gives 972.9, which becomes 972.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must be called before the dialog's content view is set, which is
        // why it runs here rather than after the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout supply the visible
        // background.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is inflated with no parent, so its root layout params are ignored. The size
        // comes from the setLayout call in onActivityCreated.
        View view = inflater.inflate(R.layout.log_in_dialog, null);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        final MaterialEditText email = (MaterialEditText)view.findViewById(R.id.email);
        final MaterialEditText password = (MaterialEditText)view.findViewById(R.id.password);
        Button logInBtn = (Button) view.findViewById(R.id.send_btn);
        logInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed but the password is not, so leading or trailing spaces in a
                // password are sent as typed.
                String emailValue = email.getText().toString().trim();
                String passwordValue = password.getText().toString();
                // Emptiness is checked first and the email format second. Either failure shows a
                // toast and sends no request.
                if (emailValue.isEmpty() || passwordValue.isEmpty()) {
                    Toast.makeText(getContext(), "Email \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u043f\u0443\u0441\u0442\u044b\u043c\u0438", Toast.LENGTH_SHORT).show();
                } else if (!PriceFormatter.isValidEmail(emailValue)) {
                    Toast.makeText(getContext(), "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0443\u043a\u0430\u0436\u0438\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 email", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setMessage(getString(R.string.log_in_dialog_wait));
                    progressDialog.show();
                    // onResult receives only a success flag, so every kind of failure leads to the
                    // same toast.
                    OrderManager.logIn(emailValue, passwordValue, new OrderManager.OrderCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            // dismiss() removes the window, which closing this dialog would
                            // otherwise leave behind; the next attempt shows it again.
                            progressDialog.dismiss();
                            if (!isSuccess) {
                                Toast.makeText(getContext(), "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u043e\u0439 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b \u0438 \u043f\u0430\u0440\u043e\u043b\u044f.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Purchases are reloaded and navigation is refreshed before the
                                // dialog closes. The cast requires the dialog to be hosted by
                                // MainActivity, and any other host would throw ClassCastException.
                                PayManager.getInstance().updatePurchases(null);
                                ((MainActivity) getActivity()).refreshNavigation();
                                dismiss();
                            }
                        }
                    });
                }
            }
        });

        // The reset link uses only the email field and checks only that it is not empty. No format
        // check is made here.
        TextView forgetPassword = (TextView)view.findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailValue = email.getText().toString().trim();
                if (emailValue.isEmpty()) {
                    Toast.makeText(getContext(), "Email \u043d\u0435 \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u043f\u0443\u0441\u0442\u044b\u043c", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setMessage(getString(R.string.log_in_dialog_process_forget_password));
                    progressDialog.show();
                    // A new ApiClient is created for each reset request.
                    ApiClient apiClient = ApiClient.newInstance();
                    apiClient.requestPasswordReset(emailValue, new Callback<ResponseData<Integer>>() {
                        @Override
                        public void onResponse(Call<ResponseData<Integer>> call, Response<ResponseData<Integer>> response) {
                            // An HTTP error (no body) or any status other than "ok" is routed into
                            // the failure callback, so the user sees the same fail message as for a
                            // network error.
                            if (response.body() != null && response.body().status.equals("ok")) {
                                // On success an alert confirms the reset, and the progress dialog
                                // is closed after that alert is shown.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(R.string.log_in_dialog_forget_password_success);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                progressDialog.dismiss();
                            }
                            else {
                                // The message carries the body's status if there is a body,
                                // otherwise the HTTP code. For example, a 500 response with no
                                // body gives "Status = 500".
                                onFailure(call, new IOException("Server response status not OK. Status = " + (response.body() != null ? response.body().status : response.code())));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseData<Integer>> call, Throwable t) {
                            // Network errors and the non-ok responses forwarded above both end
                            // here with the same alert.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.log_in_dialog_forget_password_fail);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            // The email is written to the log along with the stack trace, and the
                            // progress dialog is closed last.
                            com.thin.downloadmanager.util.Log.e("LogInDialog", "Can't to send request forgetPassword for email " + emailValue);
                            t.printStackTrace();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        AppCompatButton helpBtn = (AppCompatButton)view.findViewById(R.id.help);
        Drawable helpImg = ContextCompat.getDrawable(view.getContext(),R.drawable.book_help_pay);
        // SRC_IN keeps the drawable's shape (its alpha) and paints it entirely in the link color.
        helpImg.setColorFilter(ContextCompat.getColor(view.getContext(),R.color.link_color), PorterDuff.Mode.SRC_IN);
        helpBtn.setBackgroundDrawable(helpImg);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button only shows an informational alert. It has no effect on the
                // log-in state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.log_in_dialog_register_hint);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        return view;
    }
}

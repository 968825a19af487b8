/*
 * Asks for a password after a purchase and signs in with the email given to newInstance. The email
 * is kept in the fragment arguments and read back on each send press, together with the typed
 * password. A non-cancelable progress dialog is shown while OrderManager.logIn runs, and its
 * callback hides it. On success this dialog closes and PayManager is notified with null; on
 * failure a toast asks the user to check the email and password, and the dialog stays open for
 * another try.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.pay.PayManager;

public class AuthAfterPurchaseDialog extends DialogFragment {

    /**
     * Created in onCreateView and reused by every send press; the login callback hides it again.
     */
    private ProgressDialog progressDialog;

    /**
     * The email is stored in the arguments bundle rather than a field, so it is read back from
     * there when send is pressed.
     */
    public static AuthAfterPurchaseDialog newInstance(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        AuthAfterPurchaseDialog dialog = new AuthAfterPurchaseDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The width is 90% of the screen and the height wraps the content; for example, a 1080 px
        // wide display gives 972 px.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the window gets its content, which is why this
        // comes before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.auth_after_purchase_dialog, null);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot hide it while the login request is still pending.
        progressDialog.setCancelable(false);

        final MaterialEditText passwordField = (MaterialEditText) view.findViewById(R.id.password);

        Button send = (Button) view.findViewById(R.id.send_btn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without arguments the email falls back to an empty string, and the login still
                // runs with it.
                String email = getArguments() != null ? getArguments().getString("email") : "";

                String password = passwordField.getText().toString();

                // An empty password is rejected locally with a toast, and no login request is
                // made.
                if (password.isEmpty()) {
                    Toast.makeText(getContext(), "Введите пароль", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setMessage(getString(R.string.log_in_dialog_wait));
                    progressDialog.show();

                    OrderManager.logIn(email, password, new OrderManager.OrderCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            // The progress dialog is dismissed on both outcomes before the result
                            // is handled, so closing this dialog leaves no window behind.
                            progressDialog.dismiss();
                            if (isOk) {
                                dismiss();

                                PayManager.getInstance().notifyBookChanged(null);
                            } else {
                                Toast.makeText(getContext(), "Проверьте корректность введенной " +
                                        "электронной почты и пароля.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        Button later = (Button) view.findViewById(R.id.later_btn);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }


}

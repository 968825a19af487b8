/*
 * Shows the account email and turns a tap on the row into a sign-in or sign-out request over the
 * EventBus, choosing by OrderManager's login state. When logged in, the tap asks for confirmation
 * first and posts only if the user agrees.
 */
package ru.calrerel.audiolitera.holders;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.order.OrderManager;
import ru.calrerel.audiolitera.event.EventMessage;

public class ProfileHolder extends FlexibleViewHolder {

    /**
     * Public so the binding code can fill it directly; there is no getter.
     */
    public TextView email;

    public ProfileHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
        getContentView().setOnClickListener(this);

        email = (TextView) view.findViewById(R.id.email);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (OrderManager.isLoggedIn()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
            alertDialogBuilder.setMessage("Вы уверены, что хотите выйти?");
            // Not cancelable, so back or an outside tap cannot close the dialog; one of the two
            // buttons must be chosen.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new EventMessage(41, null));
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.common_no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        } else {
            // Logged out: posts code 40 at once, with no dialog and no payload.
            EventBus.getDefault().post(new EventMessage(40, null));
        }
    }
}

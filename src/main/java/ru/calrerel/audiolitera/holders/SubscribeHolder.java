/*
 * Shows a subscribe prompt with a description text and posts an EventMessage with code 21 and no
 * payload when its button is tapped. Only the button reacts; the row itself gets no click handler
 * here.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;

public class SubscribeHolder extends FlexibleViewHolder {

    private TextView description;

    public SubscribeHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        View btn = view.findViewById(R.id.subscribe_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventMessage(21, null));
            }
        });

        description = (TextView) view.findViewById(R.id.subscribe_description);

    }

    public TextView getDescription() {
        return description;
    }
}

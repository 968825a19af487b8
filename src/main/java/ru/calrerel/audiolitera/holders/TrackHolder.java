/*
 * Binds a track row with a title, a duration and a state icon. A tap on the content area goes to a
 * listener the binding code sets. The remove button deletes the row from the adapter and posts an
 * EventMessage with code 20 carrying the removed Track.
 */
package ru.calrerel.audiolitera.holders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.items.TrackItem;
import ru.calrerel.audiolitera.widgets.ThinButton;

public class TrackHolder extends FlexibleViewHolder {

    private TextView             title;
    private TextView             duration;
    /**
     * Settable on each bind, so the same holder can serve different tracks.
     */
    private View.OnClickListener clickListener;
    private ThinButton           removeButton;
    private ImageView            stateIcon;

    public TrackHolder(final View view, final FlexibleAdapter adapter) {
        super(view, adapter);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the content do nothing.
                if(clickListener != null)
                    clickListener.onClick(v);
            }
        });

        title = (TextView) view.findViewById(R.id.title);

        duration = (TextView) view.findViewById(R.id.duration);

        stateIcon = (ImageView) view.findViewById(R.id.state);

        removeButton = (ThinButton) view.findViewById(R.id.remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Track is read before any removal, while the position still points at its
                // TrackItem.
                Track track = ((TrackItem) adapter.getItem(getFlexibleAdapterPosition())).getTrack();

                // Removing the last track also removes the item right above it
                if (adapter.getItemCountOfTypes(R.layout.track_item) == 1)
                    adapter.removeItem(getFlexibleAdapterPosition() - 1);

                // The position is read again here: once the item above has been removed it is one
                // lower, so a track at 5 under an item at 4 is now at 4.
                adapter.removeItem(getFlexibleAdapterPosition());

                EventBus.getDefault().post(new EventMessage(20, track));

                Log.d("TrackViewHolder", "Track " + track.getAudio().getTitle() + " for position " + track.getPosition() + " removed");
            }
        });
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDuration() {
        return duration;
    }

    public ImageView getStateIcon() {
        return stateIcon;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

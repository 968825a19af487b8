/*
 * Mini player bar that keeps its content hidden until the audio listener is registered. It then
 * shows the current queue item's title and a play/pause button. The button's image and visibility,
 * and a progress indicator's visibility, follow the item's numeric state, and tapping the button
 * toggles playback. The view's alpha is saved with the instance state and restored on recreation,
 * and the click listener for the content area is applied on each onStart.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.utils.PriceFormatter;

public class MiniPlayerFragment extends AudioBaseFragment
{

    private ImageView statusButton;
    private TextView titleView;
    private ProgressBar initProgress;
    private ImageView showPlayerButton;
    private LinearLayout contentLayout;
    private ProgressBar loader;
    /**
     * Applied to the content layout in onStart, so it must be set before onStart to take effect
     * for that start.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.setAlpha(savedInstanceState == null ? 1 : savedInstanceState.getFloat("alpha_value"));
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        // Stays hidden until registerAudioListener makes it visible.
        contentLayout.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        statusButton = (ImageView) view.findViewById(R.id.iv_status);
        statusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops playback when playing; otherwise plays the audio of the queue's current
                // item.
                if(getAudioService().getPlayer().isPlaying())
                    getAudioService().getPlayer().stopPlayback(false, false);
                else
                    getAudioService().getPlayer().play(getAudioService().getQueueManager().getCurrentItem().getAudio());
            }
        });
        showPlayerButton = (ImageView) view.findViewById(R.id.iv_show_player);

        initProgress = (ProgressBar) view.findViewById(R.id.initializator);
        loader = (ProgressBar)view.findViewById(R.id.loader);
    }

    /**
     * Leaves the views as they are when the queue has no current item.
     */
    public void updateFromPlayer()
    {
        QueueItem item = getAudioService().getQueueManager().getCurrentItem();
        if (item != null)
            onTrackStarted(item);
    }

    @Override
    public void onTrackStarted(QueueItem item)
    {
        titleView.setText(item.getAudio().getTitle());
        titleView.setSelected(true);
        initProgress.setVisibility(View.GONE);
        statusButton.setVisibility(View.VISIBLE);
        // States 400, 404 and 405 show the play image and 403 the pause image; 401 fades the
        // button out and the progress in, 402 does the reverse, and any other state changes only
        // the title.
        switch (item.getState())
        {
            case 400:
            case 404:
            case 405:
                statusButton.setImageResource(R.mipmap.ic_mini_player_play);
                break;
            case 401:
                PriceFormatter.fadeOut(statusButton, 500);
                PriceFormatter.fadeIn(initProgress, 500);
                break;
            case 402:
                PriceFormatter.fadeIn(statusButton, 500);
                PriceFormatter.fadeOut(initProgress, 500);
                break;
            case 403:
                statusButton.setImageResource(R.mipmap.ic_mini_player_pause);
                break;
        }

    }

    @Override
    public void registerAudioListener()
    {
        // After the base registration, fades out the loader, shows the content and syncs it with
        // the current queue item.
        super.registerAudioListener();
        PriceFormatter.fadeOut(loader, 1000);
        contentLayout.setVisibility(View.VISIBLE);
        updateFromPlayer();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.mini_player;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated so the bar keeps its alpha across recreation.
        outState.putFloat("alpha_value", getView().getAlpha());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        contentLayout.setOnClickListener(clickListener);
    }
}

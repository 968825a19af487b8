/*
 * Drives the player screen from the bound audio service. registerAudioListener subscribes to queue
 * events, fills the cover, titles and play state through refresh, starts a progress timer, shows
 * the stored playback speed and attaches the hide listener. A single-thread scheduled executor
 * ticks every 100 ms and posts updateProgress to the main-thread handler. The seeking flag, set by
 * the seek bar listener, stops those ticks from moving the thumb while the user drags it. Buttons
 * either call the player directly or post EventMessage codes on the EventBus; onStop cancels the
 * timer and drops the queue listener, and onDestroy shuts the executor down.
 */
package ru.calrerel.audiolitera.ui.book;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.audio.QueueManager;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.utils.CoverSignature;
import ru.calrerel.audiolitera.utils.PriceFormatter;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class PlayerFragment extends AudioBaseFragment implements QueueManager.QueueListener {

    protected static final String TAG = "PlayerFragment";
    private Handler handler;
    private ImageView coverView;
    private Book book;
    private TextView timeView, remainingTimeView;
    private SeekBar seekBar;
    private boolean seeking = false;
    private TextView speedView;
    private TextView bookTitleView;
    private TextView audioTitleView;
    private MaterialProgressBar initProgress;
    private ImageView statusButton;
    private MaterialRippleLayout statusContainer;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView trackButton;
    private ImageView timerButton;
    private ImageView hideButton;
    private ScheduledFuture<?> progressTask;
    /**
     * One executor per fragment; after onDestroy shuts it down, startProgressUpdates skips
     * scheduling, since a shut-down executor rejects new tasks.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Attached to hideButton only in registerAudioListener, so setClickListener has to be called
     * before that to take effect.
     */
    private View.OnClickListener clickListener;

    @Override
    public int getLayoutId() {
        return R.layout.player;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The alpha saved here is restored in initViews; getView() must be non-null when state is
        // saved.
        outState.putFloat("alpha_value", getView().getAlpha());
    }

    /**
     * Pads the title with three spaces on each side and turns the last trailing space into the
     * book icon. For "Ab", text is "   Ab" (length 5), the builder holds "   Ab   " (length 8),
     * and the span covers index 7 to 8, the final space, leaving two spaces between the title and
     * the icon.
     */
    private void setBookTitle(String title) {
        String text = "   " + title;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text + "   ");
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_player_get_book);
        // ImageSpan draws the drawable within its bounds, so without these the icon would have
        // zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        stringBuilder.setSpan(span, text.length() + 2, text.length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bookTitleView.setText(stringBuilder);
    }

    /**
     * Whole speeds drop the fraction: 1.0f gives "1x", while 1.5f goes through %s and gives
     * "1.5x".
     */
    public static String formatSpeed(float speed) {
        int i = (int) speed;
        if (speed == i) {
            return String.format("%dx", i);
        } else {
            return String.format("%sx", speed);
        }
    }

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Runs on the handler's thread for each timer tick. While the user drags, the player is not
     * read and the seek bar's own values feed the labels, so the thumb is not pulled back.
     * Example: max 60000 and progress 15000 give a remaining value of 45000, both formatted by
     * formatDuration.
     */
    private void updateProgress() {
        int progress, max;
        if (!seeking) {
            QueueItem item = getAudioService().getQueueManager().getCurrentItem();
            max = getAudioService().getPlayer().getDuration();
            progress = getAudioService().getPlayer().getAudioPosition(item.getAudio());
            seekBar.setMax(max);
            seekBar.setProgress(progress);
        } else {
            max = seekBar.getMax();
            progress = seekBar.getProgress();
        }
        int remain = max - progress;
        timeView.setText(PriceFormatter.formatDuration(progress));
        remainingTimeView.setText(PriceFormatter.formatDuration(remain));
    }

    private void startProgressUpdates() {
        // Cancelling first keeps repeated calls, such as one per registerAudioListener, from
        // stacking several timers.
        stopProgressUpdates();
        if (!executor.isShutdown()) {
            // The task runs on the executor thread, so it only posts updateRunnable and the views
            // are touched on the handler's thread. The first tick comes after 100 ms, then one
            // every 100 ms.
            progressTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.post(updateRunnable);
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        // cancel(false) does not interrupt a tick already running, so one last post of
        // updateRunnable can still arrive after this.
        if (progressTask != null) progressTask.cancel(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The timer stops first so no further ticks read the service while the fragment is
        // stopping.
        stopProgressUpdates();
        // Removal is skipped when the service is not bound, so getAudioService is not called in
        // that case.
        if (isServiceBound()) {
            Log.d(TAG, "Service is bound");
            getAudioService().getQueueManager().removeListener(this);
        }
        super.onStop();
    }

    /**
     * Sets equal side margins on the seek bar from the previous button's width in dp: (width - 32)
     * / 2 + 6, with integer division. A 48 dp button gives (48 - 32) / 2 + 6 = 14 dp; 49 dp gives
     * 17 / 2 = 8, also 14 dp. The height matches the button, and the new params are LinearLayout
     * ones, so the seek bar's parent has to be a LinearLayout.
     */
    private void adjustSeekBarMargins() {
        float pxw = prevButton.getWidth();
        int w = (int) PriceFormatter.pxToDp(getActivity(), pxw);
        w -= 32;
        w /= 2;

        int defPadding = 6;
        defPadding += w;
        int padding = PriceFormatter.dpToPx(getActivity(), defPadding);
        Log.d(TAG, "Default padding in dp: " + defPadding + "; in px: " + padding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, prevButton.getHeight());
        params.setMargins(padding, 0, padding, 0);
        seekBar.setLayoutParams(params);
    }

    @Override
    public void onSpeedChanged(float v) {
        // The label is a fixed prefix followed by formatSpeed; for example, 1.25f ends in "1.25x".
        speedView.setText("Скорость " + formatSpeed(v));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        // On first creation the view starts fully transparent; after recreation it keeps the saved
        // alpha.
        v.setAlpha(savedInstanceState == null ? 0 : savedInstanceState.getFloat("alpha_value"));
        // A Handler made without a looper binds to the calling thread's looper, so progress
        // updates land on the thread that runs initViews.
        handler = new Handler();

        coverView = (ImageView) v.findViewById(R.id.iv_cover);
        timeView = (TextView) v.findViewById(R.id.tv_time);
        remainingTimeView = (TextView) v.findViewById(R.id.tv_time_remain);
        seekBar = (SeekBar) v.findViewById(R.id.sb_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress also reach this listener; only user drags
                // refresh the labels here.
                if (fromUser) {
                    int max = seekBar.getMax();
                    int remain = max - progress;
                    timeView.setText(PriceFormatter.formatDuration(progress));
                    remainingTimeView.setText(PriceFormatter.formatDuration(remain));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses player-driven progress updates until the finger is lifted.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks once, on release, to the final thumb position; seeking is
                // cleared afterwards so the next tick reads the player again.
                getAudioService().getPlayer().seekTo(seekBar.getProgress());
                seeking = false;
            }
        });
        bookTitleView = (TextView) v.findViewById(R.id.tv_book_title);
        bookTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts code 23 with the current book, which stays null until onCurrentItemChanged
                // has run.
                EventMessage message = new EventMessage(23, book);
                EventBus.getDefault().post(message);
            }
        });
        audioTitleView = (TextView) v.findViewById(R.id.tv_audio_title);
        audioTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same message as a tap on the book title.
                EventMessage message = new EventMessage(23, book);
                EventBus.getDefault().post(message);
            }
        });
        hideButton = (ImageView) v.findViewById(R.id.iv_hide_player);
        timerButton = (ImageView) v.findViewById(R.id.iv_timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 8 carries no payload.
                EventBus.getDefault().post(new EventMessage(8, null));
            }
        });
        initProgress = (MaterialProgressBar) v.findViewById(R.id.initializator);
        // Hidden until onTrackStarted fades it in for state 401.
        initProgress.setVisibility(View.GONE);
        statusContainer = (MaterialRippleLayout) v.findViewById(R.id.status_container);
        statusButton = (ImageView) v.findViewById(R.id.iv_status);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback: a playing player is stopped with both flags false; otherwise
                // the audio of the queue's current item is played.
                if (getAudioService().getPlayer().isPlaying()) {
                    getAudioService().getPlayer().stopPlayback(false, false);
                } else {
                    getAudioService().getPlayer().play(getAudioService().getQueueManager().getCurrentItem().getAudio());
                }
            }
        });
        prevButton = (ImageView) v.findViewById(R.id.iv_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAudioService().getPlayer().skipPrevious();
            }
        });

        // Posted so the margins are computed after layout; before layout getWidth is 0 and the
        // formula would give (0 - 32) / 2 + 6 = -10 dp.
        prevButton.post(new Runnable() {
            @Override
            public void run() {
                adjustSeekBarMargins();
            }
        });

        nextButton = (ImageView) v.findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAudioService().getPlayer().skipNext();
            }
        });

        backButton = (ImageView) v.findViewById(R.id.iv_back_30_seconds);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAudioService().getPlayer().rewind();
            }
        });

        forwardButton = (ImageView) v.findViewById(R.id.iv_forward_30_seconds);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAudioService().getPlayer().fastForward();
            }
        });

        trackButton = (ImageView) v.findViewById(R.id.iv_track);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audio audio = getAudioService().getQueueManager().getCurrentItem().getAudio();
                // Posts code 19 with the audio of the current queue item.
                EventBus.getDefault().post(new EventMessage(19, audio));
            }
        });

        speedView = (TextView) v.findViewById(R.id.tv_playback_speed);
        // Below API 23 the speed label is hidden; its click listener is still set, but a gone view
        // receives no taps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedView.setVisibility(View.GONE);
        }

        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 43 with no payload.
                EventBus.getDefault().post(new EventMessage(43, null));
            }
        });
    }

    @Override
    public void onCurrentItemChanged(QueueItem prev, QueueItem item) {
        // The cover request carries the cover version as its Glide signature, so a changed version
        // gets its own cache key.
        Book book = item.getAudio().getBook();
        Glide.with(this).load(ApiClient.getCoverUrl(book)).signature(new CoverSignature(book.getCoverVersion())).centerCrop().into(coverView);
        // prev is not used; refresh passes null for it.
        this.book = item.getAudio().getBook();
        setBookTitle(item.getAudio().getBook().getTitle());
    }

    /**
     * Replays the listener callbacks with the service's current state, so a freshly bound screen
     * shows the current item, the timer state and the play state.
     */
    public void refresh() {
        QueueItem item = getAudioService().getQueueManager().getCurrentItem();
        onCurrentItemChanged(null, item);
        onSchedulerChanged(getAudioService().getPlayer().isSchedulerActive());
        onTrackStarted(item);
    }

    @Override
    public void onTrackStarted(QueueItem item) {
        // The title comes from the queue's current item, not from the item argument; refresh
        // passes that same item, so there both agree.
        audioTitleView.setText(getAudioService().getQueueManager().getCurrentItem().getAudio().getTitle());
        initProgress.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);
        // The spinner is reset to gone and the status button to visible before the switch. States
        // 400, 404 and 405 fade the button in with the play icon, and 401 swaps it for the
        // spinner. State 402 fades the button in without changing the icon, 403 only sets the
        // pause icon, and any other state keeps the reset.
        switch (item.getState()) {
            case 400:
            case 404:
            case 405:
                PriceFormatter.fadeIn(statusContainer, 500);
                PriceFormatter.fadeOut(initProgress, 500);
                statusButton.setImageResource(R.mipmap.ic_player_play);
                break;
            case 401:
                PriceFormatter.fadeOut(statusContainer, 500);
                PriceFormatter.fadeIn(initProgress, 500);
                break;
            case 402:
                PriceFormatter.fadeIn(statusContainer, 500);
                PriceFormatter.fadeOut(initProgress, 500);
                break;
            case 403:
                statusButton.setImageResource(R.mipmap.ic_player_pause);
                break;
        }
    }

    @Override
    public void onSchedulerChanged(boolean isSet) {
        if (isSet) {
            timerButton.setImageResource(R.mipmap.ic_player_scheduler_active);
        } else {
            timerButton.setImageResource(R.mipmap.ic_player_scheduler);
        }
    }

    @Override
    public void registerAudioListener() {
        super.registerAudioListener();
        // The listener is added before refresh, and refresh needs the views from initViews; the
        // hide listener is attached last, from whatever setClickListener stored.
        getAudioService().getQueueManager().addListener(this);
        refresh();
        startProgressUpdates();
        onSpeedChanged(AppPreferences.getPlaybackSpeed());
        hideButton.setOnClickListener(clickListener);
    }
}

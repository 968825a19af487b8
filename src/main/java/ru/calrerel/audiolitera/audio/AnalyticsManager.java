package ru.calrerel.audiolitera.audio;

import android.os.SystemClock;

import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Analytic;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.pay.PayManager;

/**
 * Writes Analytic rows: listening time of the current audio (TYPE_AUDIO, time in seconds) and
 * purchases (TYPE_INAPP, time of purchase in milliseconds). Listening is counted from the moment
 * the player reports playing (item state 403) until addSubscriptionTime() or a state other than
 * playing.
 */
public class AnalyticsManager implements PlaybackManager.PlaybackListener {
    /**
     * Set by the constructor, so the most recently built instance is the one returned.
     */
    private static AnalyticsManager instance;
    private QueueManager queue;
    /**
     * elapsedRealtime at the last mark. 0 means listening is not being counted.
     */
    private long playingSince = 0;

    public AnalyticsManager(PlaybackManager playback, QueueManager queue) {
        instance = this;
        this.queue = queue;
        playback.addListener(this);
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Stores the time listened since the last mark for the current audio; while playing goes on,
     * counting starts again from now.
     */
    public void addSubscriptionTime() {
        if (playingSince == 0)
            return;
        long now = SystemClock.elapsedRealtime();
        // Whole seconds only. For example, 2 500 ms gives 2 s, and the 500 ms remainder is lost
        // because playingSince moves to now.
        long seconds = (now - playingSince) / 1000;
        playingSince = now;
        QueueItem item = queue.getCurrentItem();
        // Under one second nothing is stored, but the mark has still moved.
        if (item == null || seconds <= 0)
            return;
        Audio audio = item.getAudio();
        Analytic analytic = new Analytic();
        analytic.setType(Analytic.TYPE_AUDIO);
        analytic.setAudioId(audio.getId());
        analytic.setBookId(audio.getBookId());
        // Counts as free unless the audio's type is TYPE_PAY.
        analytic.setIsFree(audio.getIsFree().intValue() != Audio.TYPE_PAY);
        analytic.setIsSubscribe(PayManager.getInstance().isSubscribed(audio.getBook()));
        analytic.setIsBuy(PayManager.getInstance().isBookBought(audio.getBook()));
        analytic.setIsNoCash(false);
        analytic.setPlatformType(Analytic.PLATFORM_ANDROID);
        analytic.setTime(seconds);
        Database.save(Analytic.class, analytic);
    }

    public void addPurchase(Book book, int platformType) {
        Analytic analytic = new Analytic();
        analytic.setType(Analytic.TYPE_INAPP);
        analytic.setBookId(book.getId());
        analytic.setIsFree(book.getIsFree());
        analytic.setIsSubscribe(false);
        analytic.setIsBuy(true);
        analytic.setIsNoCash(false);
        analytic.setPlatformType(platformType);
        // Unlike listening rows, time here is a wall-clock timestamp in milliseconds, not a
        // duration.
        analytic.setTime(System.currentTimeMillis());
        Database.save(Analytic.class, analytic);
    }

    @Override
    public void onTrackStarted(QueueItem item) {
        // Only state 403 starts counting. A repeated 403 while counting keeps the earlier start.
        if (item.getState() == 403) {
            if (playingSince == 0)
                playingSince = SystemClock.elapsedRealtime();
        } else {
            // Any other state first stores the running interval, then stops counting.
            addSubscriptionTime();
            playingSince = 0;
        }
    }

    @Override
    public void onPositionChanged(QueueItem item) {
    }

    @Override
    public void onTrackError(QueueItem item, String msg, int errorCode) {
    }

    @Override
    public void onTrackSelected(QueueItem item) {
    }

    @Override
    public void onSchedulerChanged(boolean active) {
    }

    @Override
    public void onSpeedChanged(float speed) {
    }
}

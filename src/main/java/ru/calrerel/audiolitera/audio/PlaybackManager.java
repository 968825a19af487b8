/*
 * Plays the queue's current audio through an AudioPlayer and keeps the media session, the
 * notification, stored positions and registered listeners in step with it. The public play methods
 * all end in playAudio. It checks access through PayManager, records the book as last listened,
 * takes audio focus, and then either resumes the same audio or stops the player, moves the queue
 * and starts a new source from a local file or a URL. Player and pay callbacks arrive through the
 * AudioPlayer.PlaybackListener and BookListener methods, which pass events on to listeners and
 * move to the next item when a track ends. A sleep timer can pause playback after a delay or at
 * the end of the current track. Nearly every method reads queue.getCurrentItem() without a null
 * check, so the queue needs a current item before they are called.
 */
package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.BookExtraData;
import ru.calrerel.audiolitera.database.entities.Track;
import ru.calrerel.audiolitera.database.entities.WatchHistory;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class PlaybackManager implements AudioPlayer.PlaybackListener, PayManager.BookListener {
    private AudioPlayer player;
    private AudioService service;
    private MediaNotificationManager notifier;
    private QueueManager queue;
    private List<PlaybackListener> listeners;
    private Timer schedulerTimer;
    /**
     * Starts at -1 until the scheduler is first started or cancelled. cancelScheduler sets it to 0
     * and startScheduler stores the caller's mode unchanged.
     */
    private int schedulerMode = -1;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * manager. Timer callbacks go through it so that scheduler work leaves the Timer thread.
     */
    private Handler handler = new Handler();
    private boolean schedulerActive = false;
    /**
     * Set by startScheduler(…, -1). onCompleted reads it and stops instead of moving to the next
     * item.
     */
    private boolean endAfterTrack = false;
    private AnalyticsManager analytics;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A permanent loss also abandons focus; a transient loss keeps it for a later regain.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stopPlayback(true, false);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                stopPlayback(false, false);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Where ducking is allowed the volume drops to 10% instead of pausing, and a later
                // gain restores full volume.
                player.setVolume(0.1f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                player.setVolume(1.0f);
            }
        }
    };

    /**
     * Each callback is called synchronously on every registered listener, in the order they were
     * added.
     */
    public interface PlaybackListener {
        void onTrackStarted(QueueItem item);

        void onPositionChanged(QueueItem item);

        void onTrackError(QueueItem item, String msg, int errorCode);

        void onTrackSelected(QueueItem item);

        void onSchedulerChanged(boolean active);

        void onSpeedChanged(float speed);
    }

    public PlaybackManager(AudioService service, MediaNotificationManager notifier, QueueManager queue) {
        listeners = new ArrayList<>();
        player = new AudioPlayer(service);
        player.setListener(this);
        // The saved speed is applied before anything is played.
        player.setSpeed(AppPreferences.getPlaybackSpeed());
        this.service = service;
        this.notifier = notifier;
        this.queue = queue;
        analytics = new AnalyticsManager(this, queue);
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Play, pause and play/pause are always offered. Skip actions are added only when the queue
     * has a neighbour on that side. The reported position is 0 and the speed 1.0.
     */
    private void updatePlaybackState(int state) {
        QueueItem previous = queue.getPrevious();
        QueueItem next = queue.getNext();
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
        if (previous != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (next != null) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        service.getMediaSession().setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, 0, 1.0f)
                .setActions(actions)
                .build());
    }

    /**
     * Writes the position into the current audio's extra data and saves it to the database at
     * once. It needs a current item.
     */
    private void saveAudioPosition(int position) {
        AudioExtraData extra = queue.getCurrentItem().getAudio().getExtendData();
        extra.setAudioPosition(position);
        Database.save(AudioExtraData.class, extra);
    }

    /**
     * Clears only the timer and the mode. Callers reset schedulerActive and notify listeners
     * themselves.
     */
    private void cancelScheduler() {
        if (schedulerTimer != null) {
            schedulerTimer.cancel();
            schedulerTimer = null;
        }
        schedulerMode = 0;
    }

    private void notifySchedulerChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSchedulerChanged(schedulerActive);
        }
    }

    /**
     * The session sees at most three tracks around the current one. With both neighbours it shows
     * track 2 of 3, with only a next item 1 of 2, with only a previous item 2 of 2, and alone 1 of
     * 1.
     */
    private void updateMetadata() {
        QueueItem previous = queue.getPrevious();
        QueueItem next = queue.getNext();
        QueueItem current = queue.getCurrentItem();
        Audio audio = current.getAudio();
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audio.getBook().getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, service.getString(R.string.app_name))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audio.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, ApiClient.getCoverUrl(audio.getBook()))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, previous != null ? 2 : 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, previous != null ? (next != null ? 3 : 2) : (next != null ? 2 : 1))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, notifier.getAlbumArt());
        service.getMediaSession().setMetadata(builder.build());
    }

    /**
     * Listeners get onTrackSelected first. The finished audio's position is then saved as 0 so it
     * starts over later. Focus is released before any next play, and play requests it again.
     */
    @Override
    public void onCompleted() {
        Log.i("PlaybackManager", "OnCompletion");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTrackSelected(queue.getCurrentItem());
        }
        analytics.addSubscriptionTime();
        saveAudioPosition(0);
        audioManager.abandonAudioFocus(audioFocusListener);
        // Moves on only if the current book is accessible, a next item exists and the scheduler
        // has not asked to end after this track.
        if (PayManager.getInstance().canAccess(queue.getCurrentItem().getAudio().getBook()) && queue.getNext() != null && !endAfterTrack) {
            Audio audio = queue.getNext().getAudio();
            AudioExtraData extra = audio.getExtendData();
            // Reset to 0 because play() passes offset -1, which starts from the stored position.
            // The next audio therefore always begins at its start.
            extra.setAudioPosition(0);
            Database.save(AudioExtraData.class, extra);
            play(audio);
        } else {
            player.stop();
            notifier.stop();
        }
    }

    /**
     * The speed is stored and applied, and listeners get the same number.
     */
    public void setSpeed(float speed) {
        AppPreferences.setPlaybackSpeed(speed);
        player.setSpeed(speed);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSpeedChanged(speed);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // player states 0..5 are stored on the queue item as 400..405
        int result = 0;
        switch (state) {
            case 0:
                result = 400;
                break;
            case 1:
                result = 401;
                break;
            case 2:
                result = 402;
                break;
            case 3:
                result = 403;
                break;
            case 4:
                result = 404;
                break;
            case 5:
                result = 405;
                break;
        }
        // Any state outside 0..5 stores 0. Listeners get onTrackStarted on every state change, not
        // only when a track starts.
        queue.getCurrentItem().setState(result);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTrackStarted(queue.getCurrentItem());
        }
    }

    /**
     * 0 turns the scheduler off, -1 ends playback after the current track, and a positive value
     * schedules one pause after that many milliseconds. For example, 1800000 pauses after 30
     * minutes. Any earlier timer is cancelled first, so only one is pending at a time.
     */
    public void startScheduler(int mode, int milliseconds) {
        endAfterTrack = false;
        cancelScheduler();
        schedulerMode = mode;
        schedulerActive = (milliseconds != 0);
        if (milliseconds == 0)
            Log.d("PlaybackManager", "Scheduler Off");
        else if (milliseconds == -1) {
            Log.d("PlaybackManager", "Scheduler set to end current track");
            endAfterTrack = true;
        } else {
            Log.d("PlaybackManager", "Scheduler set to " + milliseconds);
            schedulerTimer = new Timer();
            schedulerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the work is posted to the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // stopScheduler pauses and releases focus. Then the timer and mode are
                            // cleared, an event is posted, and the flag is dropped before
                            // listeners are told.
                            stopScheduler();
                            cancelScheduler();
                            EventBus.getDefault().post(new EventMessage(27, null));
                            schedulerActive = false;
                            notifySchedulerChanged();
                        }
                    });
                }
            }, milliseconds);
        }
        // Runs for every case, so turning the scheduler off is reported too.
        notifySchedulerChanged();
    }

    @Override
    public void onBookChanged(Object book) {
        if (queue.getCurrentItem() != null) {
            boolean currentBookItem = false;
            if (book == null) {
                currentBookItem = queue.getCurrentItem().getAudio().getIsFree().equals(1);
            } else if (queue.getCurrentItem().getAudio().getBook().getId().equals(((Book) book).getId())
                    && queue.getCurrentItem().getAudio().getIsFree().equals(1)) {
                currentBookItem = true;
            }
            if (currentBookItem) {
                Log.d("PlaybackManager", "onPayEvent stop current audio");
                player.stop();
                queue.loadBookQueue(queue.getCurrentItem().getAudio().getBook());
                player.stop();
                notifier.stop();
            }
        }
    }

    @Override
    public void onError(String error, int errorCode) {
        // For this code the audio is marked not downloaded with local version -1. playAudio uses
        // the local file only when isDownloaded is TRUE, so the next play uses the URL.
        if(errorCode == 1000000){
            AudioExtraData extData = queue.getCurrentItem().getAudio().getExtendData();
            extData.setIsDownloaded(false);
            extData.setLocalAudioVersion(-1);
            Database.save(AudioExtraData.class, extData);
        }
        // Exceptions from listeners are caught, so the pause below still runs.
        try{
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTrackError(queue.getCurrentItem(), error, errorCode);
        }}
        catch(Exception e){
            e.printStackTrace();

        }
        stopPlayback(true, false);
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void play(Audio audio) {
        // Offset -1 makes playAudio start from the audio's stored position.
        playAudio(audio, null, -1);
    }

    /**
     * The start point is the track's position when a track is given. Otherwise it is the stored
     * position when offset is -1, and otherwise the offset itself. An unchanged audio whose player
     * state is 4 is resumed rather than reloaded.
     */
    public void playAudio(Audio audio, Track track, int offset) {
        audio.refresh();
        boolean canPlay = false;
        if (PayManager.getInstance().canAccess(audio)) {
            canPlay = true;
        }
        // On denied access an event carrying the book is posted, and the method returns before any
        // state changes.
        if (!canPlay) {
            Log.e("PlaybackManager", "This book not paid and you no have subscribe");
            EventBus.getDefault().post(new EventMessage(25, audio.getBook()));
            return;
        }
        // These saves happen before focus is requested, so they stand even if focus is refused.
        BookExtraData bookExtraData = BookExtraData.createIfNotExists(audio.getBook());
        bookExtraData.setLastListenAudio(audio);
        Database.save(BookExtraData.class, bookExtraData);
        // The history keeps one row a book; the book listened to last gets the newest id.
        Database.deleteAll(WatchHistory.class, Database.queryRaw(WatchHistory.class, "WHERE T.BOOK_ID = ?", String.valueOf(audio.getBookId())));
        Database.save(WatchHistory.class, new WatchHistory(null, audio.getBookId()));

        int audioFocusRequestResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // If focus is refused the method returns without touching the player or the notification.
        if (audioFocusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i("PlaybackManager", "Can't start playing this audio. Because this action not granted.");
            return;
        }
        // The same audio with player state 4 resumes in place. A given track is sought to first.
        if (queue.getCurrentItem().equals(audio) && player.getState() == 4) {
            updateMetadata();
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            if (track != null)
                player.seekTo(track.getPosition());

            player.resume();
        } else {
            // When switching audio the old audio's position is saved. A finished one, whose
            // position equals its duration, is saved as 0 so it starts over.
            if (!queue.getCurrentItem().equals(audio)) {
                if (player.getCurrentPosition() == player.getDuration())
                    saveAudioPosition(0);
                else
                    saveAudioPosition(player.getCurrentPosition());
            }
            player.stop();
            analytics.addSubscriptionTime();
            // The old item's track is cleared before selectItem moves the current item.
            queue.getCurrentItem().setTrack(null);
            // This may load the audio's book queue first, and it returns null when that book has
            // nothing to queue.
            QueueItem item = queue.selectItem(audio);
            updateMetadata();
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            if (item != null) {
                String audioUrl = ApiClient.getFileUrl(audio);
                // A null isDownloaded counts as not downloaded.
                if (Boolean.TRUE.equals(audio.getExtendData().getIsDownloaded())) {
                    audioUrl = AudioFileManager.getAudioFilePath(service, audio, audio.getExtendData().getStorageType());
                }
                if (track != null) {
                    item.setTrack(track);
                    player.play(audioUrl, track.getPosition());
                } else {
                    if (offset == -1) {
                        int pos = audio.getExtendData().getAudioPosition();
                        player.play(audioUrl, pos);
                    } else {
                        player.play(audioUrl, offset);
                    }
                }
            }
        }
        // The notification is started on both branches, including when no item was selected.
        notifier.start();
    }

    public void playBook(Book book) {
        Log.d("PlaybackManager", "Start play book " + book.getTitle());
        // Only a different book is reloaded. After the load, the walk starts at the queue's
        // current item and follows next links to the book's last listened audio. If that audio is
        // not found, the current item is left as it is.
        if (!queue.getCurrentItem().getAudio().getBookId().equals(book.getId())) {
            player.stop();
            queue.loadBookQueue(book);
            BookExtraData data = BookExtraData.createIfNotExists(book);
            Audio lastAudio = data.getLastListenAudio();
            if (lastAudio != null) {
                QueueItem current = queue.getCurrentItem();
                while (current != null) {
                    if (current.getAudio().getAudioId().equals(lastAudio.getAudioId())) {
                        queue.setCurrentItem(current);
                        break;
                    }
                    current = current.getNext();
                }
            }
        }
        // For the book that is already loaded this simply plays the current item from its stored
        // position.
        play(queue.getCurrentItem().getAudio());
    }

    public void playTrack(Track track) {
        // A track always supplies the start position, so the offset is unused.
        playAudio(track.getAudio(), track, -1);
    }

    /**
     * stopScheduler is not used here; abandonFocus decides whether audio focus is also given up.
     */
    public void stopPlayback(boolean abandonFocus, boolean stopScheduler) {
        // The position is saved before the pause, so the value kept is the one reached while
        // playing.
        saveAudioPosition(player.getCurrentPosition());
        analytics.addSubscriptionTime();
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        player.pause();
        if (abandonFocus)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onReady() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPositionChanged(queue.getCurrentItem());
        }
    }

    public void seekTo(int position) {
        // The position is stored even while the player is idle (state 0), so the next play from
        // the stored position starts there.
        saveAudioPosition(position);
        analytics.addSubscriptionTime();
        if (player.getState() != 0) {
            player.seekTo(position);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public boolean isPlaying(Audio audio) {
        return queue.getCurrentItem().equals(audio) && player.isPlaying();
    }

    /**
     * A live position is returned only for the current audio while it is playing or paused. Any
     * other case returns the stored position.
     */
    public int getAudioPosition(Audio audio) {
        if (queue.getCurrentItem().equals(audio)) {
            if (player.isPlaying() || player.isPaused()) {
                return player.getCurrentPosition();
            }
        }

        return audio.getExtendData().getAudioPosition();
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    public boolean isSchedulerActive() {
        return schedulerActive;
    }

    public int getSchedulerMode() {
        return schedulerMode;
    }

    public void rewind() {
        if (!player.isPlaying() && !player.isPaused()) {
            // While idle, the stored position moves back 30 units, clamped at 0. For example, 20
            // becomes 0 and 100 becomes 70. While active, the player's own skip is used.
            saveAudioPosition(Math.max(0, getAudioPosition(queue.getCurrentItem().getAudio()) - 30));
        } else {
            player.skipBackward();
        }
    }

    public void fastForward() {
        if (!player.isPlaying() && !player.isPaused()) {
            // While idle, the stored position moves forward 30 units, capped at getDuration().
            saveAudioPosition(Math.min(getDuration(), getAudioPosition(queue.getCurrentItem().getAudio()) + 30));
        } else {
            player.skipForward();
        }
    }

    public void skipNext() {
        if (queue.getCurrentItem().getNext() != null) {
            // Offset 0 starts the neighbour from its beginning and ignores its stored position.
            playAudio(queue.getCurrentItem().getNext().getAudio(), null, 0);

        }
    }

    public void skipPrevious() {
        if (queue.getCurrentItem().getPrevious() != null)
            playAudio(queue.getCurrentItem().getPrevious().getAudio(), null, 0);
    }

    /**
     * Pauses and releases focus. The timer itself is cancelled by the caller in the scheduler
     * task.
     */
    public void stopScheduler() {
        stopPlayback(true, false);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * While idle, the length stored for the audio is returned. Otherwise the player's own duration
     * is returned.
     */
    public int getDuration() {
        if (!player.isPlaying() && !player.isPaused())
            return queue.getCurrentItem().getAudio().getAudioLength().intValue();
        return player.getDuration();
    }
}

package ru.calrerel.audiolitera.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.pay.PayManager;

/**
 * Holds the playback parts: the media session, the queue, the media notification, the player and
 * the download manager. The queue reads the catalogue, so the parts are built once the databases
 * are open; bound clients learn through ReadyListener when the queue has its first item.
 */
public class AudioService extends Service implements DatabaseManager.InitListener {
    private static final String TAG = "AudioService";

    private final IBinder binder = new LocalBinder();
    /**
     * Clients waiting for the queue's first item.
     */
    private final List<ReadyListener> readyListeners = new ArrayList<>();
    private MediaSessionCompat mediaSession;
    private QueueManager queue;
    private MediaNotificationManager notifier;
    private PlaybackManager player;
    private AudioDownloadManager downloadManager;
    /**
     * Turns true once and never back.
     */
    private boolean ready = false;

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    public interface ReadyListener {
        void onServiceReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The session comes first: the notification manager and the player write to it.
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // One download manager is shared across service instances. It is created here only if none
        // exists yet.
        downloadManager = AudioDownloadManager.getInstance();
        if (downloadManager == null)
            downloadManager = new AudioDownloadManager(getApplicationContext());
        // Told at once when the databases are already open.
        DatabaseManager.getInstance().addListener(this);
    }

    @Override
    public void onInitialized(boolean success) {
        // Built once; a later start of the databases keeps the parts already built.
        if (!success || queue != null)
            return;
        queue = new QueueManager(this);
        try {
            notifier = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            Log.e(TAG, "Can't connect the notification to the media session", e);
            // Without a notification the player is never built. player stays null, so
            // onComponentReady never fires and onDestroy skips the teardown. Because queue is
            // already set, a later call returns early.
            return;
        }
        player = new PlaybackManager(this, notifier, queue);
        // An empty catalogue (the first start) leaves the queue empty until the catalogue update
        // brings books; the queue then loads again and the service becomes ready. Clients start
        // their updates only once the service is ready, so here the service starts that first one.
        DatabaseManager.getInstance().getHelper().addListener(queue);
        PayManager.getInstance().addListener(player);
        if (queue.getCurrentItem() != null)
            onComponentReady();
        else
            DatabaseManager.getInstance().getHelper().startUpdate();
    }

    /**
     * Called by the queue when it has loaded an item. The first load can come while the queue is
     * being built, before the player exists, so listeners are told once everything is built, and
     * only the first time.
     */
    public void onComponentReady() {
        if (player == null || ready)
            return;
        ready = true;
        // Iterates over a copy, so a listener may remove itself while it is being told.
        List<ReadyListener> listeners = new ArrayList<>(readyListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onServiceReady();
        }
    }

    /**
     * A listener added once the service is ready is told at once.
     */
    public void addReadyListener(ReadyListener listener) {
        // A listener already in the list is not added twice.
        if (!readyListeners.contains(listener))
            readyListeners.add(listener);
        // Told again even when it was already registered.
        if (ready)
            listener.onServiceReady();
    }

    public void removeReadyListener(ReadyListener listener) {
        readyListeners.remove(listener);
    }

    public PlaybackManager getPlayer() {
        return player;
    }

    public QueueManager getQueueManager() {
        return queue;
    }

    public AudioDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Media button intents delivered by MediaButtonReceiver go to the session's callback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DatabaseManager.getInstance().removeListener(this);
        // player is null when the parts were never built, and then nothing was registered.
        if (player != null) {
            DatabaseManager.getInstance().getHelper().removeListener(queue);
            PayManager.getInstance().removeListener(player);
            notifier.stop();
            player.getPlayer().release();
        }
        // The session is released last, after the parts that write to it.
        mediaSession.setActive(false);
        mediaSession.release();
        super.onDestroy();
    }
}

/*
 * Runs as an Android service that mirrors the application-wide audio player into a
 * MediaSessionCompat and its notification. onCreate builds the session and notification manager,
 * then attaches to the shared AudioManager as a queue listener and playback callback; onDestroy
 * detaches these and releases locks, the session and the dismiss receiver. Queue changes and
 * playback events both reach PlaybackManagerCallback.onPlaybackStatusChanged, which publishes a
 * playback state and takes or releases the CPU and Wi-Fi locks. A broadcast with the REMOVE action
 * stops the service.
 */
package ru.calrerel.audiolitera.audio

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.media.session.MediaButtonReceiver
import java.lang.ref.WeakReference
import ru.calrerel.audiolitera.AudioLiteraApplication
import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.settings.PlaybackSpeed
import ru.calrerel.audiolitera.internet.Client

/**
 * Implements QueueListener so the QueueManager it registers with in initializeAudioManager calls
 * onCurrentChanged.
 */
class AudioServiceNew : Service(), QueueManager.QueueListener {

    companion object {
        /**
         * Action that DismissNotificationReceiver is registered for in onCreate; receiving it
         * stops the service.
         */
        const val REMOVE = "ru.calrerel.audiolitera.remove"
        /**
         * Serves both as the log tag and as the media session tag.
         */
        const val TAG = "AudioService"
    }

    private lateinit var dismissNotificationReceiver: DismissNotificationReceiver
    private lateinit var playbackCallback: PlaybackManagerCallback

    /**
     * The same binder is returned for every bind, and it hands clients this service instance.
     */
    private var binder: IBinder = PlaybackBinder()
    /**
     * Only a weak reference is kept, so the audioManager getter can return null, and every use
     * goes through ?. which then skips the call.
     */
    private var audioManagerRef: WeakReference<AudioManager>? = null
    /**
     * Readable from outside but assigned only in initializeMediaSession.
     */
    var mediaSession: MediaSessionCompat? = null
        private set
    private var notificationManager: NotificationManager? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    val audioManager: AudioManager?
        get() = audioManagerRef?.get()

    /**
     * Both helpers only store this reference, so building them before onCreate needs no Context.
     */
    init {
        dismissNotificationReceiver = DismissNotificationReceiver(this)
        playbackCallback = PlaybackManagerCallback(this)
    }

    /**
     * The session is deactivated first, then the listener and callback are removed so later queue
     * and playback events no longer reach this service.
     */
    private fun destroyAudioManager() {
        mediaSession?.isActive = false
        audioManager?.let {
            it.queueManager.removeQueueListener(this)
            it.playbackManager.removeCallback(playbackCallback)
            it.playbackManager.releaseResources()
        }
    }

    private fun initializeAudioManager() {
        audioManagerRef = WeakReference(AudioLiteraApplication.getInstance().audioManager)
        // The callback property is assigned directly, replacing any earlier one, while
        // destroyAudioManager removes it through removeCallback.
        audioManager?.playbackManager?.callback = playbackCallback
        audioManager?.queueManager?.addQueueListener(this, true)
    }

    private fun initializeMediaSession() {
        mediaSession = MediaSessionCompat(this, TAG)
        // These flags let the session receive media button and transport control events, which
        // onStartCommand feeds in through MediaButtonReceiver.
        mediaSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        notificationManager = NotificationManager(this)
        // Created after the session because it is given this service, whose mediaSession it can
        // then read.
        notificationManager?.start()
    }

    /**
     * A fresh wake lock replaces any held one, which is released first.
     */
    private fun lockCPU() {
        unlockCPU()
        val powerManager = this.getSystemService(POWER_SERVICE) as PowerManager

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AudioServiceNew::class.java.simpleName)
        wakeLock?.acquire()
        Log.d(TAG, "Player lockCPU()")
    }

    private fun lockResources() {
        lockCPU()
        lockWiFi()
    }

    private fun lockWiFi() {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // Only lock wifi if connected to wifi
        if (networkInfo != null && networkInfo.isConnected) {
            // Any held Wi-Fi lock is released before a new one is made, so repeated lock calls
            // never leave more than one lock held.
            unlockWiFi()
            val wiFiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
            wifiLock = wiFiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, AudioServiceNew::class.java.simpleName)
            wifiLock?.acquire()
            Log.d(TAG, "Player lockWiFi()")
        }
    }

    /**
     * With no lock held this only clears the field; clearing it lets lock and unlock be called
     * again in any order.
     */
    private fun unlockCPU() {
        wakeLock?.apply {
            release()
            Log.d(TAG, "Player unlockCPU()")
        }
        wakeLock = null
    }

    private fun unlockResources() {
        unlockCPU()
        unlockWiFi()
    }

    private fun unlockWiFi() {
        wifiLock?.apply {
            release()
            Log.d(TAG, "Player unlockWiFi()")
        }
        wifiLock = null
    }

    /**
     * A null item or a missing session publishes nothing. Duration is multiplied by 1000 to give
     * milliseconds, e.g. an audioLength of 125 becomes 125000.
     */
    private fun updateMetadata(item: QueueItem?) {
        item?.let {
            val audio = item.audio
            mediaSession?.let {
                val metaDataBuilder = MediaMetadataCompat.Builder()
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, audio.book.title)
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name))
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audio.title)
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, Client.getCoverUrl(audio.book))
                metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (audio.audioLength * 1000).toLong())
                // Uses whatever bitmap the notification manager currently holds, which may be
                // null.
                val largeIcon = notificationManager?.largeIcon
                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon)
                it.setMetadata(metaDataBuilder.build())
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = binder

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")
        initializeMediaSession()
        initializeAudioManager()
        val dismissIntentFilter = IntentFilter(REMOVE)
        // Unregistered in onDestroy, so the pair stays balanced across the service's life.
        registerReceiver(dismissNotificationReceiver, dismissIntentFilter)
    }

    override fun onCurrentChanged(oldQueueItem: QueueItem?, currentQueueItem: QueueItem?) {
        // A null current item leaves the session's previous metadata and state in place.
        if (currentQueueItem == null) {
            return
        }
        updateMetadata(currentQueueItem)
        // The playback callback is reused to publish the new item's state, so metadata and state
        // change together before the notification is refreshed.
        playbackCallback.onPlaybackStatusChanged(currentQueueItem)
        notificationManager?.update()
    }

    override fun onDestroy() {
        // Detaches from the audio manager before locks, notification and session are released, so
        // no callback can touch them afterwards.
        destroyAudioManager()
        unlockResources()
        notificationManager?.stop()
        mediaSession?.release()
        unregisterReceiver(dismissNotificationReceiver)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        // Passes a media button key event carried by the start intent to the session's transport
        // controls.
        MediaButtonReceiver.handleIntent(mediaSession, intent)

        // The system does not restart the service with this intent after killing it.
        return START_NOT_STICKY
    }

    private class DismissNotificationReceiver internal constructor(private val audioService: AudioServiceNew) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "Audio notification dismissed by user")
            // stopSelf leads to onDestroy, which does all the cleanup.
            audioService.stopSelf()
        }
    }

    private class PlaybackManagerCallback internal constructor(private val audioService: AudioServiceNew) : PlaybackManager.SimpleCallback() {
        override fun onChangePlaybackSpeed(speed: Float) {
            // Republishes the current item's state so the session picks up the new speed from
            // PlaybackSpeed.getCurrent().
            onPlaybackStatusChanged(audioService.audioManager?.queueManager?.currentItem)
        }

        override fun onPlaybackStatusChanged(item: QueueItem?) {
            item?.let {
                Log.i(TAG, "onPlaybackStatusChanged with state: ${it.state}")
                var pbState = PlaybackStateCompat.STATE_NONE
                var position: Long = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
                var stateValuesSet = false
                // Play/pause is always offered; skip actions are added below.
                var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                // Item state codes: 401 and 403 are reported as playing, 400, 404 and 405 as paused
                when (it.state) {
                    400 -> {
                        pbState = PlaybackStateCompat.STATE_PAUSED
                        stateValuesSet = true
                    }
                    401 -> {
                        pbState = PlaybackStateCompat.STATE_PLAYING
                        stateValuesSet = true
                        // Locks are taken only for 401; 403 reports playing without taking them
                        // again.
                        audioService.lockResources()
                    }
                    403 -> {
                        pbState = PlaybackStateCompat.STATE_PLAYING
                        position = audioService.audioManager?.playbackManager?.getPosition(it.audio)!!.toLong()
                        stateValuesSet = true
                    }
                    404 -> {
                        pbState = PlaybackStateCompat.STATE_PAUSED
                        position = audioService.audioManager?.playbackManager?.getPosition(it.audio)!!.toLong()
                        // Leaves foreground while keeping the notification (false), and 404 is the
                        // only code that releases the locks.
                        audioService.stopForeground(false)
                        stateValuesSet = true
                        audioService.unlockResources()
                    }
                    405 -> {
                        pbState = PlaybackStateCompat.STATE_PAUSED
                        position = audioService.audioManager?.playbackManager?.getPosition(it.audio)!!.toLong()
                        stateValuesSet = true
                    }
                }
                // Any other state code sets nothing, so the session keeps its earlier state.
                if (stateValuesSet) {
                    var flags = 0L
                    // Skip actions are offered only when a neighbour exists, e.g. a first item
                    // with a next one gets PLAY_PAUSE or SKIP_TO_NEXT.
                    if (it.previous != null) {
                        flags = flags or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    }
                    if (it.next != null) {
                        flags = flags or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    }
                    actions = actions or flags
                    val playbackStateBuilder = PlaybackStateCompat.Builder()
                    // Position is held in seconds, so it is multiplied by 1000 for the media
                    // session; PLAYBACK_POSITION_UNKNOWN is passed on as it is when no case sets a
                    // position.
                    playbackStateBuilder.setState(pbState, if (position == PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN) position else position * 1000, PlaybackSpeed.getCurrent())
                    playbackStateBuilder.setActions(actions)
                    // Skipped when the session is null.
                    audioService.mediaSession?.setPlaybackState(playbackStateBuilder.build())
                }
            }
        }

        override fun onSeek(item: QueueItem?, position: Int) {
            // A seek republishes the item's state; for codes 403, 404 and 405 the position is read
            // back from the playback manager.
            onPlaybackStatusChanged(item)
        }

        override fun onStartPlaying(item: QueueItem?) {
            // Starting playback republishes state the same way, which for 401 also takes the
            // locks.
            onPlaybackStatusChanged(item)
        }
    }

    inner class PlaybackBinder : Binder() {
        /**
         * Returns the running service so a bound client in the same process can use it directly.
         */
        fun getService(): AudioServiceNew = this@AudioServiceNew
    }
}

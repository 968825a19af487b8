/*
 * Keeps a media-style notification in step with the service's MediaSessionCompat and routes its
 * buttons back to the service's player. start() reads metadata and playback state through a
 * MediaControllerCompat and builds the notification. It then registers this object as a broadcast
 * receiver and a controller callback and puts the service in the foreground; stop() undoes the
 * registrations and cancels the notification. In between, the controller callback rebuilds the
 * notification on metadata and state changes, and isStarted gates those rebuilds and any repost
 * from album art loads. Art is fetched with Glide and written back into the session metadata, and
 * isArtLoaded lets the metadata change this causes be skipped.
 */
package ru.calrerel.audiolitera.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import androidx.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.ui.MainActivity;

public class MediaNotificationManager extends BroadcastReceiver {
    /**
     * One ID is shared by startForeground, notify and cancel, so every build replaces the same
     * notification.
     */
    private static int NOTIFICATION_ID = 412;
    private final NotificationManagerCompat notificationManager;
    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls transportControls;
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action prevAction;
    private Bitmap albumArt;
    /**
     * Set when fetched art is pushed into the session metadata; onMetadataChanged clears it while
     * ignoring the update that push produces.
     */
    private boolean isArtLoaded;
    /**
     * True only between a start() that managed to build a notification and the next stop().
     */
    private boolean isStarted = false;
    private AudioService service;
    private final int color;
    private MediaSessionCompat mediaSession;

    /**
     * The session callback is installed before the controller exists, so button events are routed
     * from construction on. cancelAll removes every notification this app has posted, clearing any
     * left before this manager started.
     */
    public MediaNotificationManager(AudioService service) throws RemoteException {
        this.service = service;
        mediaSession = service.getMediaSession();
        mediaSession.setCallback(new MediaSessionCallback());
        updateSessionToken();
        color = ContextCompat.getColor(service, R.color.notification);
        notificationManager = NotificationManagerCompat.from(service);

        // Each pending intent is built by MediaButtonReceiver as a media button event for the
        // given session action, not as one of the broadcast actions this class registers for.
        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow_white_24dp,
                service.getString(R.string.notification_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white_24dp, service.getString(R.string.notification_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white_24dp, service.getString(R.string.notification_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        prevAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white_24dp, service.getString(R.string.notification_prev),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        isArtLoaded = false;
        notificationManager.cancelAll();
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 100, and
     * SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a copy.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent contentIntent = new Intent(this.service, MainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this.service, 100, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void updateNotificationPlaybackState(NotificationCompat.Builder builder) {
        Log.d("NotificationManager", "updateNotificationPlaybackState. mPlaybackState=" + this.playbackState);
        if(this.playbackState != null && this.isStarted) {
            // The elapsed-time chronometer is shown only while playing with a non-negative
            // position; the base is now minus that value, so a position of 5000 gives a start 5
            // seconds in the past.
            if(this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING && this.playbackState.getPosition() >= 0L) {
                Log.d("NotificationManager", "updateNotificationPlaybackState. updating playback position to " + (System.currentTimeMillis() - this.playbackState.getPosition()) / 1000L + " seconds");
                builder.setWhen(System.currentTimeMillis() - this.playbackState.getPosition()).setShowWhen(true).setUsesChronometer(true);
            } else {
                Log.d("NotificationManager", "updateNotificationPlaybackState. hiding playback position");
                builder.setWhen(0L).setShowWhen(false).setUsesChronometer(false);
            }

            // Ongoing only while playing, so a paused notification can be swiped away.
            builder.setOngoing(this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        } else {
            Log.d("NotificationManager", "updateNotificationPlaybackState. cancelling notification!");
            // stopForeground(true) also removes the notification. start() builds before setting
            // isStarted, so its first build passes through here and the startForeground call that
            // follows puts the notification back.
            this.service.stopForeground(true);
        }
    }

    /**
     * Loads the URL as a 320x320 center-cropped bitmap and reposts the given builder when it
     * arrives; each build that has an icon URI starts a new load.
     */
    private void fetchAlbumArt(final String iconUrl, final NotificationCompat.Builder builder) {
        Glide.with(service).load(iconUrl).asBitmap().override(320, 320).centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is applied only if the metadata still points at the same art URL, so
                // a slow load for an earlier track cannot overwrite the current one; after stop()
                // the notification is not posted again.
                if(metadata != null && metadata.getDescription().getIconUri() != null && metadata.getDescription().getIconUri().toString().equals(iconUrl)) {
                    Log.d("NotificationManager", "fetchBitmapFromURLAsync: set bitmap to " + iconUrl);
                    builder.setLargeIcon(resource);
                    albumArt = resource;
                    isArtLoaded = true;
                    // Writing the art into the session metadata fires onMetadataChanged;
                    // isArtLoaded, set just above, makes that callback return without rebuilding.
                    service.getMediaSession().setMetadata((new MediaMetadataCompat.Builder(metadata)).putBitmap("android.media.metadata.ALBUM_ART", resource).build());
                    if (isStarted)
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the bundled default art is used without the URL check and without
                // touching the session metadata or isArtLoaded.
                Bitmap art = BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_default_art);
                builder.setLargeIcon(art);
                albumArt = art;
                if (isStarted)
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        });
    }

    /**
     * Rebinds the controller only when the session token differs from the stored one, including
     * the first time it becomes non-null. The callback moves to the new controller only while
     * started, since otherwise start() registers it.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = service.getMediaSession().getSessionToken();
        if(this.sessionToken == null && freshToken != null || this.sessionToken != null && !this.sessionToken.equals(freshToken)) {
            if(this.controller != null) {
                this.controller.unregisterCallback(this.controllerCallback);
            }

            this.sessionToken = freshToken;
            if(this.sessionToken != null) {
                this.controller = new MediaControllerCompat(service, this.sessionToken);
                this.transportControls = this.controller.getTransportControls();
                if(this.isStarted) {
                    this.controller.registerCallback(this.controllerCallback);
                }
            }
        }
    }

    /**
     * Low importance gives a silent notification, and public lock screen visibility shows the
     * controls there. Creating a channel whose ID already exists does not change its importance,
     * so repeating this on every build is allowed.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "media_playback_channel";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Воспроизведение", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Управление воспроизведением");
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification() {
        Log.d("NotificationManager", "updateNotificationMetadata. mMetadata=" + this.metadata);
        // Both metadata and playback state are needed; on null, callers skip notify and start()
        // does not go to the foreground.
        if(this.metadata != null && playbackState != null) {
            final String CHANNEL_ID = "media_playback_channel";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, CHANNEL_ID);
            // Actions are added as close, previous if allowed, play or pause, next if allowed, so
            // compact indices skip 0 (close). Example: with both skips allowed the actions are
            // close, prev, play/pause, next and the compact view shows 1, 2, 3; with only next
            // allowed they are close, play/pause, next, giving 1, 2.
            boolean enablePrev = (this.playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
            boolean enableNext = (this.playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
            int[] compactViewIndices;
            if(enablePrev){
                if(enableNext){
                    compactViewIndices = new int[]{ 1, 2, 3};
                }else {
                    compactViewIndices = new int[]{1, 2};
                }
            }else {
                if(enableNext){
                    compactViewIndices = new int[]{ 1, 2};
                }else {
                    compactViewIndices = new int[]{1};
                }
            }

            MediaDescriptionCompat description = this.metadata.getDescription();
            String fetchArtUrl = null;
            if (description.getIconUri() != null) {
                fetchArtUrl = description.getIconUri().toString();
            }

            builder.setStyle((new androidx.media.app.NotificationCompat.MediaStyle()).setShowActionsInCompactView(compactViewIndices).setMediaSession(this.sessionToken))
                    .setColor(this.color)
                    .setSmallIcon(R.drawable.ic_player_notification)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setUsesChronometer(true)
                    .setContentIntent(createContentIntent(description))
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle());

            // The close button is a broadcast with this app's action string, handled in onReceive
            // while the receiver is registered between start() and stop().
            Intent intentCLOSE = new Intent("ru.calrerel.audiolitera.close");
            PendingIntent pendingIntentCLOSE =
                    PendingIntent.getBroadcast(service, 0, intentCLOSE, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_close_button,
                    service.getString(R.string.notification_close), pendingIntentCLOSE);

            if(enablePrev) {
                builder.addAction(this.prevAction);
            }

            // Shows pause while playing and play in every other state.
            builder.addAction(this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ? this.pauseAction : this.playAction);
            if(enableNext) {
                builder.addAction(this.nextAction);
            }

            // The last loaded bitmap is shown at once so the art does not blank out while the new
            // fetch runs.
            if(this.albumArt != null) {
                builder.setLargeIcon(albumArt);
            }

            // Playback timing is set before the art fetch, since fetchAlbumArt may build and post
            // this same builder later.
            this.updateNotificationPlaybackState(builder);
            if(fetchArtUrl != null) {
                fetchAlbumArt(fetchArtUrl, builder);
            }

            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Null until a load has finished or failed; after that it holds the fetched art or the
     * default.
     */
    public Bitmap getAlbumArt(){
        return this.albumArt;
    }

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The metadata update caused by setting the loaded album art is skipped once
            if(!(MediaNotificationManager.this.isStarted && !MediaNotificationManager.this.isArtLoaded)) {
                // Reached when stopped or when art was just loaded; a stopped manager drops the
                // update, as start() rereads metadata from the controller.
                if(MediaNotificationManager.this.isArtLoaded) {
                    MediaNotificationManager.this.isArtLoaded = false;
                }
                return;
            }
            MediaNotificationManager.this.metadata = metadata;
            Log.d("NotificationManager", "Received new metadata " + metadata);
            Notification notification = MediaNotificationManager.this.buildNotification();
            if(notification != null) {
                MediaNotificationManager.this.notificationManager.notify(NOTIFICATION_ID, notification);
            }

        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if(!isStarted) {
                return;
            }
            playbackState = state;
            Log.d("NotificationManager", "Received new playback state" + state);

            // A stopped or empty session removes the notification through stop(); other states
            // rebuild it so the play/pause button and chronometer follow.
            if(state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE) {
                stop();
            } else {
                Notification notification = buildNotification();
                if(notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }

        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Log.d("NotificationManager", "Session was destroyed, resetting to the new session token");

            try {
                // The service's session may now hold a new token; the controller is moved to it
                // only if it changed.
                updateSessionToken();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    public void start() {
        // Metadata is refreshed on every call, even when already started.
        metadata = controller.getMetadata();
        if(!isStarted) {
            isArtLoaded = false;
            playbackState = controller.getPlaybackState();
            // If nothing can be built yet, nothing is registered and isStarted stays false, so a
            // later call retries the whole setup.
            Notification notification = buildNotification();
            if(notification != null) {
                controller.registerCallback(controllerCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction("ru.calrerel.audiolitera.close");
                filter.addAction("ru.calrerel.audiolitera.next");
                filter.addAction("ru.calrerel.audiolitera.pause");
                filter.addAction("ru.calrerel.audiolitera.play");
                filter.addAction("ru.calrerel.audiolitera.prev");
                // From API 33 a receiver of the app's own broadcasts must say it is not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    service.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                else
                    service.registerReceiver(this, filter);

                service.startForeground(NOTIFICATION_ID, notification);

                mediaSession.setActive(true);
                // isStarted is set last, so the already registered callback and any art load do
                // not post until the foreground notification exists.
                isStarted = true;
            }
        }
    }

    /**
     * Clearing isStarted first keeps any pending art load or callback from posting again.
     * Foreground status is not dropped here; the close action and the cancelling branch of
     * updateNotificationPlaybackState call stopForeground.
     */
    public void stop() {
        if(isStarted) {
            isStarted = false;
            isArtLoaded = false;
            controller.unregisterCallback(controllerCallback);
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; that is caught and ignored.
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Handles the broadcast actions registered in start(); only close also tears down the
     * notification and foreground state, the others go straight to the player.
     */
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("NotificationManager", "Received intent with action " + action);
        switch (action){
            case "ru.calrerel.audiolitera.close":
                stop();
                service.getPlayer().stopPlayback(true, false);
                service.stopForeground(true);
                break;
            case "ru.calrerel.audiolitera.pause":
                service.getPlayer().stopPlayback(true, false);
                break;
            case "ru.calrerel.audiolitera.play":
                // Play passes the queue's current item audio to the player's play method rather
                // than resuming the current player.
                service.getPlayer().play(service.getQueueManager().getCurrentItem().getAudio());
                break;
            case "ru.calrerel.audiolitera.next":
                service.getPlayer().skipNext();
                break;
            case "ru.calrerel.audiolitera.prev":
                service.getPlayer().skipPrevious();
                break;
            default:
                Log.w("NotificationManager", "Unknown intent ignored. Action=" + action);
        }

    }

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        private MediaSessionCallback() {
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if(!"android.intent.action.MEDIA_BUTTON".equals(mediaButtonEvent.getAction())) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }else {
                KeyEvent ke = mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if(ke == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }else {
                    int keycode = ke.getKeyCode();
                    int action = ke.getAction();
                    if(ke.getRepeatCount() != 0 || action != KeyEvent.ACTION_DOWN) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    } else {
                        switch(keycode) {
                            // Play/pause pauses when the player is playing; otherwise it breaks
                            // out like KEYCODE_MEDIA_PLAY and the shared play() call below runs.
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if(service.getPlayer().isPlaying()) {
                                    transportControls.pause();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                transportControls.skipToNext();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                transportControls.skipToPrevious();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                transportControls.pause();
                                return true;
                            default:
                                return super.onMediaButtonEvent(mediaButtonEvent);
                        }
                        // Reached only by play, or by play/pause when not playing.
                        transportControls.play();
                        return true;
                    }
                }
            }
        }

        /**
         * The session's own callbacks route transport commands to the player, the same
         * target as the notification broadcasts.
         */
        @Override
        public void onPlay() {
            super.onPlay();
            service.getPlayer().play(service.getQueueManager().getCurrentItem().getAudio());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pause uses the same stopPlayback(true, false) call as the notification's pause and
            // close broadcasts.
            service.getPlayer().stopPlayback(true, false);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            service.getPlayer().skipNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            service.getPlayer().skipPrevious();
        }
    }
}

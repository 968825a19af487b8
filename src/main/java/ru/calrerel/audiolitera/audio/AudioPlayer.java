/*
 * Wraps a single Android MediaPlayer for one audio source at a time, exposing positions in whole
 * seconds while the platform player works in milliseconds. play() releases any previous player and
 * builds a new one. It then either hands a local path to an AudioDecryptThread or prepares a URL
 * asynchronously, and onPrepared and onSeekComplete move to the ready state and start playback.
 * The int state field is shared by every method and gates which calls act: 0 after release, 1
 * while preparing, 2 ready, 3 playing, 4 paused, 5 stopped or failed. Each change goes through
 * setState to the optional PlaybackListener.
 */
package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import ru.calrerel.audiolitera.utils.PriceFormatter;

public class AudioPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener{

    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Starts at 0, the same value release() sets, so a fresh player and a released one look alike
     * to isPaused, isPlaying and resume.
     */
    private int state = 0;
    /**
     * Resume point in milliseconds, set in play() and consumed in onPrepared; 0 means start
     * without seeking.
     */
    private int pendingSeekMs;
    private PlaybackListener listener;
    private AudioDecryptThread fileLoader;
    /**
     * Kept so seekTo can reopen the same source when it is called while still preparing.
     */
    private String dataSource;
    /**
     * Playback rate, 1 by default; it is stored even when it cannot be applied yet so resume() can
     * apply it on API 23 and later.
     */
    private float speed;

    public AudioPlayer(Context context) {
        this.context = context;
        speed = 1;
    }

    /**
     * Every state change goes through here so the listener sees each one, including the 0 set by
     * release() at the start of every play().
     */
    private void setState(int state){
        this.state = state;
        if (listener != null)
            listener.onStateChanged(state);
    }

    /**
     * A change made while paused or preparing is only stored; resume() applies it when playback
     * starts.
     */
    public void setSpeed(float speed){
        this.speed = speed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null && mediaPlayer.isPlaying()){
            // Params left unset keep the player's current values, so only the speed changes.
            PlaybackParams params = new PlaybackParams();
            mediaPlayer.setPlaybackParams(params.setSpeed(this.speed));
        }
    }

    public interface PlaybackListener {
        void onCompleted();
        void onStateChanged(int newState);
        void onError(String error, int type);
        void onReady();
    }

    /**
     * pos is in seconds. While preparing (state 1) there is nothing to seek in yet, so the source
     * is reopened with the new start point; otherwise the live player seeks, e.g. pos 125 becomes
     * 125000 ms.
     */
    public void seekTo(int pos){
        Log.i("Playback", "Seek to position " + pos);
        if (state == 1)
            play(dataSource, pos);
        else
            mediaPlayer.seekTo(pos*1000);
    }

    /**
     * Always starts over: the previous player and any loader thread are released first, so only
     * one MediaPlayer exists at a time. pos is in seconds.
     */
    public void play(String dataSource, int pos){
        Log.i("Playback", "Add " + dataSource + " to mediaPlayer; Position: " + pos);
        release();
        setState(1);

        // A string that java.net.URL accepts, such as one with an http scheme, is treated as
        // remote; a bare path like /sdcard/book.mp3 has no protocol, throws MalformedURLException
        // and is opened as a local file.
        boolean isRemote = true;
        try {
            new URL(dataSource);
        } catch (MalformedURLException e) {
            isRemote = false;
        }

        this.dataSource = dataSource;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        pendingSeekMs = pos*1000;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This object receives all four callbacks, which drive the state from preparing to
        // playing.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        if (!isRemote) {
            Log.i("Playback", "Open media as local file");
            // The path, the player and this object are passed to a separate thread; release()
            // interrupts it if another source is played.
            fileLoader = new AudioDecryptThread(context, this.dataSource, mediaPlayer, this);
            fileLoader.start();
        } else
        if (!PriceFormatter.isNetworkAvailable(context)){
            // With no network no remote source is attempted; the error goes through onError so the
            // listener call and the move to state 5 follow the same path as a player error.
            onError(mediaPlayer, 1000001, 0);
            Log.e("Playback", "No have internet connection");
        }else {
            Log.i("Playback", "Open media as url");
            try {
                mediaPlayer.setDataSource(this.dataSource);
                mediaPlayer.prepareAsync(); // prepare async to not block main thread
            } catch (IOException e) {
                // A source the player rejects leaves state at 5 without calling the listener's
                // onError.
                setState(5);
                Log.e("Playback", e.getMessage());
            }
        }
    }

    public void setListener(PlaybackListener listener){
        this.listener = listener;
    }

    public boolean isPaused(){
        return mediaPlayer != null && state == 4;
    }

    public void setVolume(float vol){
        // Volume is changed only while playing.
        if (state == 3) {
            mediaPlayer.setVolume(vol, vol);
            Log.i("Playback", "Volume set to " + vol);
        }
    }

    /**
     * While preparing, false is returned without asking the MediaPlayer.
     */
    public boolean isPlaying(){
        if (mediaPlayer != null && state != 1) {
            return mediaPlayer.isPlaying();
        }else return false;
    }

    public void resume(){
        // Starting is allowed only from ready or paused, so calls during preparation or after stop
        // do nothing.
        if (state == 4 || state == 2) {
            Log.i("Playback", "Playing");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = new PlaybackParams();
                mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            }
            mediaPlayer.start();
            setState(3);
        }
    }

    public void pause(){
        if (state == 3) {
            Log.i("Playback", "Paused");
            mediaPlayer.pause();
            setState(4);
        }
    }

    /**
     * Returns whole seconds, truncated: 95700 ms gives 95; during preparation 0 is returned.
     */
    public int getCurrentPosition(){
        if (mediaPlayer != null && state != 1) {
            return mediaPlayer.getCurrentPosition() / 1000;
        }else return 0;
    }

    public int getDuration(){
        if (mediaPlayer != null && state != 1) {
            return mediaPlayer.getDuration() / 1000;
        }else return 0;
    }

    public void stop(){
        Log.i("Playback", "Stopped");
        if (mediaPlayer != null) {
            setState(5);
            mediaPlayer.stop();
        }
    }

    /**
     * A second call finds mediaPlayer null and does nothing.
     */
    public void release(){
        if (mediaPlayer != null) {
            if (fileLoader != null){
                fileLoader.interrupt();
                fileLoader = null;
            }
            try{
                // An IllegalStateException here is logged and swallowed so the reset to state 0
                // still happens.
                mediaPlayer.release();
            }catch (IllegalStateException e){
                Log.e("Playback", "Can't release because not initialized");
            }
            setState(0);
            mediaPlayer = null;
        }
    }

    public void skipForward(){
        Log.i("Playback", "Skip 30 seconds");
        // Example: at 95 s this seeks to 125 s.
        seekTo(getCurrentPosition() + 30);
    }

    public void skipBackward(){
        Log.i("Playback", "Back 30 seconds");
        seekTo(getCurrentPosition() - 30);
    }

    public int getState(){
        return state;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("Playback", "Audio completed");
        if (listener != null)
            listener.onCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("Playback", "ErrorType: " + what + "; ErrorInfo: " + extra);
        listener.onError("ErrorType: " + what + "; ErrorInfo: " + extra, what);
        setState(5);
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i("Playback", "Audio prepared");
        // A resume point equal to the full length would end at once, so playback restarts from
        // zero. Both sides are compared in whole seconds, as positions are saved.
        if (pendingSeekMs / 1000 == mediaPlayer.getDuration() / 1000)
            pendingSeekMs = 0;

        // With a resume point the start is deferred to onSeekComplete; otherwise the player moves
        // to ready and starts here.
        if (pendingSeekMs != 0){
            Log.i("Playback", "Try seek to " + pendingSeekMs);
            this.mediaPlayer.seekTo(pendingSeekMs);
        }else {
            setState(2);
            Log.i("Playback", "Try playing");
            if (listener != null)
                listener.onReady();
            resume();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Only the seek made after preparation counts; seeks during playback leave state at 3 and
        // trigger nothing.
        if (state == 1) {
            setState(2);
            Log.i("Playback", "Seek completed");
            if (listener != null)
                listener.onReady();
            resume();
        }
    }
}

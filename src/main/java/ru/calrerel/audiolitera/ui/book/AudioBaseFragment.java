/*
 * Binds to AudioService for as long as the fragment is started, and subscribes to its player only
 * once two things are both true: the service has reported ready and the fragment is attached.
 * onServiceConnected stores the service and waits for its ready callback. onServiceReady and
 * onAttach each check the other's flag, so registration happens whichever of them comes last.
 * onStop clears the flags, drops both listener registrations and unbinds, and the next onStart
 * repeats the whole cycle. Subclasses supply the layout, view setup, title and playback callbacks,
 * and title changes made while stopped are held until onStart.
 */
package ru.calrerel.audiolitera.ui.book;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calrerel.audiolitera.audio.AudioService;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.ui.MainActivity;

public class AudioBaseFragment extends Fragment implements AudioService.ReadyListener, PlaybackManager.PlaybackListener {
    /**
     * Set on every connection and kept after unbinding, so it is null only before the first
     * connection.
     */
    private AudioService audioService;
    /**
     * True from onServiceConnected until disconnection or onStop; onStop relies on it to know
     * whether audioService can be used to remove listeners.
     */
    private boolean connected;
    /**
     * Cleared in onStop, so after a restart the player listener waits for a new onServiceReady
     * call.
     */
    private boolean serviceReady = false;
    private boolean attached;

    /**
     * Read only through isAnimateIn; a subclass that makes that return false gets a view that
     * starts fully transparent.
     */
    private boolean animateIn = true;
    /**
     * True between onStart and onStop; updateTitle either applies the title now or defers it,
     * depending on this flag.
     */
    private boolean started = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("BaseFragment", "Audio service connected");
            AudioService.LocalBinder mLocalBinder = (AudioService.LocalBinder) service;
            audioService = mLocalBinder.getService();
            connected = true;
            // Only the ready listener is added here; the player listener waits for onServiceReady,
            // so the player is not used before the service says it is ready.
            audioService.addReadyListener(AudioBaseFragment.this);
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("BaseFragment", "Audio service disconnected");
            connected = false;
            onServiceUnbound();
        }
    };
    /**
     * Set when updateTitle runs while stopped; the next onStart applies the title once and clears
     * the flag.
     */
    private boolean pendingTitleUpdate = false;

    public void onServiceBound() {
    }

    public void onServiceUnbound() {
    }

    /**
     * onCreateView calls this, so every subclass with a view must override it or inflation throws.
     */
    public int getLayoutId() {
        throw new UnsupportedOperationException("You must implement this method");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload does the attach bookkeeping; from 23 on it is left to the
        // Context overload so registration is not repeated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attached = true;
            if (serviceReady) {
                registerAudioListener();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        if (serviceReady) {
            registerAudioListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (!isAnimateIn()) {
            view.setAlpha(0F);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, after subclasses have set up the views they own.
        initViews(view, savedInstanceState);
        // Runs after initViews, so onRetry sees views that are already set up.
        onRetry(view);
    }

    public void initViews(View view, Bundle savedInstanceState) {
    }

    public void onRetry(View view) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, a later onServiceReady only records readiness and does not register.
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent playIntent = new Intent(getActivity(), AudioService.class);
        // Each onStart binds anew, paired with the unbind in onStop; BIND_AUTO_CREATE starts the
        // service if it is not already running.
        getActivity().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        started = true;
        if (pendingTitleUpdate) {
            pendingTitleUpdate = false;
            updateTitle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        serviceReady = false;

        // Listeners are removed only while connected, because before the first connection
        // audioService is still null.
        if (connected) {
            audioService.getPlayer().removeListener(this);
            audioService.removeReadyListener(this);
        }

        getActivity().unbindService(serviceConnection);
        Log.d("BaseFragment", "Audio service unbinded");
        connected = false;
    }

    public AudioService getAudioService() {
        return audioService;
    }

    public boolean isServiceBound() {
        return connected;
    }

    @Override
    public void onTrackSelected(QueueItem item) {

    }

    @Override
    public void onTrackStarted(QueueItem item) {

    }

    @Override
    public void onTrackError(QueueItem item, String message, int errorCode) {

    }

    @Override
    public void onPositionChanged(QueueItem item) {

    }

    @Override
    public void onSchedulerChanged(boolean enabled) {

    }

    @Override
    public void onSpeedChanged(float speed) {

    }

    public String getFragmentTitle() {
        return "Fragment Title";
    }

    public void updateTitle() {
        // Example: a title change requested before onStart sets pendingTitleUpdate, and onStart
        // then calls this again with started true, which pushes getFragmentTitle to MainActivity.
        if (started) {
            ((MainActivity) getActivity()).setTitle(getFragmentTitle());
            pendingTitleUpdate = false;
        } else {
            pendingTitleUpdate = true;
        }
    }

    public boolean isAnimateIn() {
        return animateIn;
    }

    public void registerAudioListener() {
        // Called only after onServiceReady, so audioService has been set.
        audioService.getPlayer().addListener(AudioBaseFragment.this);
    }

    @Override
    public void onServiceReady() {
        // Registers now if attached; otherwise onAttach registers later, because it sees
        // serviceReady.
        serviceReady = true;
        if (attached) {
            registerAudioListener();
        }
    }

}

package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a downloaded audio for the player: the file was stored through
 * AudioDownloadManager.transform, an XOR with a key from file offset 0, so the same transform
 * undoes it. The plain copy goes to the cache and the player is prepared from it. A file that
 * can't be read is reported to the player as error 1000000, which marks the audio not downloaded.
 * AudioPlayer interrupts the thread when it releases the player.
 */
public class AudioDecryptThread extends Thread {
    private final Context context;
    private final String path;
    private final MediaPlayer mediaPlayer;
    private final AudioPlayer audioPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AudioDecryptThread(Context context, String path, MediaPlayer mediaPlayer, AudioPlayer audioPlayer) {
        this.context = context;
        this.path = path;
        this.mediaPlayer = mediaPlayer;
        this.audioPlayer = audioPlayer;
    }

    /**
     * The plain copy is named after the downloaded file, so a restart of the same audio rewrites
     * the same bytes.
     */
    public static File getPlainFile(Context context, String path) {
        return new File(context.getCacheDir(), new File(path).getName());
    }

    @Override
    public void run() {
        File plain = getPlainFile(context, path);
        try {
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(plain)) {
                // Blocks of 64 KiB; only the bytes actually read are transformed and written.
                byte[] buffer = new byte[64 * 1024];
                // File offset of the buffer's first byte. The key depends on it, so it must
                // advance by exactly the bytes read.
                long position = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked per block so a release stops a long copy. The partial plain file
                    // stays in the cache.
                    if (isInterrupted())
                        return;
                    out.write(AudioDownloadManager.getInstance().transform(buffer, read, position), 0, read);
                    position += read;
                }
            }
            // Checked again, because the player may have been released while the last block was
            // written.
            if (isInterrupted())
                return;
            mediaPlayer.setDataSource(plain.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // An interrupted thread reports nothing, since its player has been released.
            if (isInterrupted())
                return;
            Log.e("Playback", "Can't open local file " + path + ": " + e.getMessage());
            // Posted to the main thread, where the player's other callbacks are delivered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioPlayer.onError(mediaPlayer, 1000000, 0);
                }
            });
        }
    }
}

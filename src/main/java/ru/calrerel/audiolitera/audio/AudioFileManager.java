/*
 * Resolves where downloaded audio and HTML files are stored and how much space is free there.
 * Storage type 1 is the app's internal files directory and type 2 an external files directory
 * whose path does not contain "emulated". Paths take the form storage/audio/id.ext. Methods that
 * need external storage return null or 0 when none is found. formatSize turns byte counts into MB
 * or GB text.
 */
package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import androidx.core.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.utils.PriceFormatter;

/**
 * This class getting pathes for media.
 * We have two variants: within application storage and external storage.
 */
public class AudioFileManager {

    /**
     * Getting the last non-emulated storage for external disk
     * @param context Application context
     * @return File with non-emulated external storage. Null if sdcard not available or not mounted.
     */
    private static File findExternalStorage(Context context) {
        // Keeps the last non-null entry whose path lacks "emulated", so a later removable volume
        // wins over the emulated one; every non-null path is also logged.
        File storage = null;
        File[] variants = ContextCompat.getExternalFilesDirs(context, null);

        if(variants == null) {
            return null;
        }

        for (int i = 0; i < variants.length; i++) {
            if(variants[i] != null && ! variants[i].getPath().contains("emulated")) {
                storage = variants[i];
            }
            if(variants[i] != null) {
                Log.d("AudioFileManager", variants[i].getPath());
            }
        }

        // A found volume is returned only while the primary external storage state is mounted.
        if(storage != null) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
        }

        return storage;
    }

    /**
     * Below 2^30 bytes it shows truncated whole megabytes, so 524,288,000 bytes gives "500 MB";
     * from there it shows one decimal of gigabytes, so 1,610,612,736 bytes gives "1.5 GB".
     */
    public static String formatSize(long bytes) {
        if(bytes/1073741824 < 1) {
            return String.format(PriceFormatter.getLocale(), "%d MB", (bytes/1048576));
        } else {
            DecimalFormat df = new DecimalFormat("0.# GB");
            return df.format(((double)bytes/1073741824));
        }
    }

    /**
     * Any type other than 2 maps to internal storage; for type 2, null means no usable volume. The
     * result ends in a slash, which the path formats below rely on.
     */
    public static String getAudioDirectory(Context context, int storageType) {
        File store;

        //Getting path for external storage
        if(storageType == 2) {
            store = findExternalStorage(context);
            if(store == null) {
                return null;
            }
        } else {
            store = context.getFilesDir();
        }

        return store.getPath() + "/audio/";
    }

    /**
     * Audio files are named by getAudioId, while HTML files below use getId.
     */
    public static String getAudioFilePath(Context context, Audio audio, int storageType) {
        String dir = getAudioDirectory(context, storageType);
        if(dir != null)
            return String.format(PriceFormatter.getLocale(), "%1$s%2$d.mp3", dir, audio.getAudioId());
        else
            return null;
    }

    public static String getHtmlFilePath(Context context, Audio audio, int storageType) {
        String dir = getAudioDirectory(context, storageType);
        if(dir != null)
            return String.format(PriceFormatter.getLocale(), "%1$s%2$d.html", dir, audio.getId());
        else
            return null;
    }

    /**
     * Free space is available blocks times block size, both cast to long first: 2,000,000 blocks
     * of 4096 bytes is 8,192,000,000, beyond int range. A failed lookup gives 0, so any nonzero
     * size fails the callers' space checks.
     */
    public static long getAvailableBytes(Context context, int storageType) {
        StatFs stat = null;
        switch(storageType) {
            case 1:
                try {
                    stat = new StatFs(context.getFilesDir().getAbsolutePath());
                } catch(NullPointerException | IllegalArgumentException e) {
                    return 0;
                }
                break;
            case 2:
                try {
                    File store = findExternalStorage(context);
                    if (store != null) {
                        stat = new StatFs(store.getAbsolutePath());
                    } else {
                        return 0;
                    }
                } catch(NullPointerException | IllegalArgumentException e) {
                    return 0;
                }
                break;
        }

        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }
}

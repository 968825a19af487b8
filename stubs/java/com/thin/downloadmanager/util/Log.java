// Stand-in for ThinDownloadManager's log helper (the library is not served here).
// Written from the app's callers: only e(tag, message), which writes an error to the Android log.
package com.thin.downloadmanager.util;

public final class Log {

    private Log() {
    }

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, String.valueOf(message));
    }
}

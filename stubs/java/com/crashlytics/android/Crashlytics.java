package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service, which is not served: it only writes to the log.
 */
public class Crashlytics {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}

// Stand-in for Fabric (the crash-reporting SDK, not served here): its logger writes to the
// Android log and nothing is reported anywhere.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {

    private static final Logger LOGGER = new Logger() {
        @Override
        public void e(String tag, String text) {
            Log.e(tag, String.valueOf(text));
        }
    };

    public static Logger getLogger() {
        return LOGGER;
    }
}

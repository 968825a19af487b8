// Stand-in for Fabric's logger (Fabric is not served here): messages go to the Android log.
package io.fabric.sdk.android;

public interface Logger {
    void e(String tag, String text);
}

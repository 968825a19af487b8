// Stand-in for ThinDownloadManager's DefaultRetryPolicy (the library is not served here).
// Written from the app's callers: only the no-argument constructor is used. It sets the
// connect/read timeout of a download and how many times a failed connection is tried again.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    final int timeoutMs;
    final int maxRetries;
    final long retryDelayMs;

    public DefaultRetryPolicy() {
        this.timeoutMs = 10000;
        this.maxRetries = 1;
        this.retryDelayMs = 1000;
    }
}

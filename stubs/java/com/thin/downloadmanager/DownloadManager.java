// Stand-in for ThinDownloadManager's DownloadManager (the library is not served here).
// Written from the app's callers: only the members they use.
package com.thin.downloadmanager;

public interface DownloadManager {

    /** Queues the request and returns its download id. */
    int add(DownloadRequest request);
}

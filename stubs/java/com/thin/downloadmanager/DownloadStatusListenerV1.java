// Stand-in for ThinDownloadManager's DownloadStatusListenerV1 (the library is not served here).
// Written from the app's callers: only the members they use. Called on the Android main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}

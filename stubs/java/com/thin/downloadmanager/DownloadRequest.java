// Stand-in for ThinDownloadManager's DownloadRequest (the library is not served here).
// Written from the app's callers: the source URI, the destination file URI, the retry policy,
// the status listener and a hook that transforms each chunk of bytes before it is written.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Transforms a chunk read from the network before it is written to the file. */
    public interface ByteTransformer {
        /**
         * @param buffer   the bytes read; only the first {@code length} are valid
         * @param length   how many bytes of {@code buffer} were read
         * @param position offset of {@code buffer[0]} in the destination file
         * @return the bytes to write; its first {@code length} bytes are written
         */
        byte[] transform(byte[] buffer, int length, long position);
    }

    final Uri uri;
    Uri destinationUri;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListenerV1 statusListener;
    ByteTransformer byteTransformer;
    int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public DownloadRequest setByteTransformer(ByteTransformer byteTransformer) {
        this.byteTransformer = byteTransformer;
        return this;
    }
}

// Stand-in for ThinDownloadManager (the library is not served here).
// Written from the app's callers: new ThinDownloadManager(threads) and add(request). Each request is
// an HTTP GET (HttpURLConnection) run on a pool of the given number of threads; the body is passed
// chunk by chunk through the request's byte transformer and written to the destination file path.
// Progress, completion and failure go to the request's status listener on the Android main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager implements DownloadManager {

    /** Failure code for an I/O error (network or file); HTTP failures report the HTTP status. */
    private static final int ERROR_IO = 1;

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "ThinDownloadManager");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public int add(final DownloadRequest request) {
        request.downloadId = nextId.getAndIncrement();
        pool.execute(() -> download(request));
        return request.downloadId;
    }

    private void download(DownloadRequest request) {
        if (request.destinationUri == null || request.destinationUri.getPath() == null) {
            postFailed(request, ERROR_IO, "No destination for download " + request.downloadId);
            return;
        }
        File file = new File(request.destinationUri.getPath());
        DefaultRetryPolicy policy = request.retryPolicy != null ? request.retryPolicy : new DefaultRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            try {
                int status = fetch(request, file, policy);
                if (status / 100 == 2) {
                    postComplete(request);
                } else {
                    // A non-2xx answer is reported with the HTTP status itself as the error code,
                    // unlike ThinDownloadManager, which reports its own
                    // DownloadManager.ERROR_UNHANDLED_HTTP_CODE and keeps the status only in the
                    // message.
                    postFailed(request, status, "HTTP " + status + " for " + request.uri);
                }
                return;
            } catch (IOException e) {
                if (attempt >= policy.maxRetries) {
                    file.delete();
                    postFailed(request, ERROR_IO, "Download " + request.downloadId + " of " + request.uri + " failed: " + e);
                    return;
                }
                try {
                    Thread.sleep(policy.retryDelayMs);
                } catch (InterruptedException interrupted) {
                    file.delete();
                    postFailed(request, ERROR_IO, "Download " + request.downloadId + " interrupted");
                    return;
                }
            }
        }
    }

    /** Fetches the body into the file; returns the HTTP status (the file is written only on 2xx). */
    private int fetch(DownloadRequest request, File file, DefaultRetryPolicy policy) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(policy.timeoutMs);
            connection.setReadTimeout(policy.timeoutMs);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return status;
            }
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                int length;
                while ((length = in.read(buffer)) != -1) {
                    byte[] chunk = request.byteTransformer != null
                            ? request.byteTransformer.transform(buffer, length, downloaded)
                            : buffer;
                    out.write(chunk, 0, length);
                    downloaded += length;
                    postProgress(request, total, downloaded);
                }
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    private void postProgress(final DownloadRequest request, final long total, final long downloaded) {
        final int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
        mainHandler.post(() -> {
            if (request.statusListener != null) {
                request.statusListener.onProgress(request, total, downloaded, progress);
            }
        });
    }

    private void postComplete(final DownloadRequest request) {
        mainHandler.post(() -> {
            if (request.statusListener != null) {
                request.statusListener.onDownloadComplete(request);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String message) {
        mainHandler.post(() -> {
            if (request.statusListener != null) {
                request.statusListener.onDownloadFailed(request, errorCode, message);
            }
        });
    }
}

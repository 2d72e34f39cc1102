// Stand-in for PRDownloader's DownloadRequest (see com/downloader/PRDownloader.java). start() downloads the URL
// with HttpURLConnection on a background thread into a ".temp" file, renames it to dirPath/fileName
// when complete, and calls the listeners on the main thread.
package com.downloader.request;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Status status = Status.UNKNOWN;
    private volatile long totalBytes;
    private volatile long downloadedBytes;
    private volatile boolean cancelled;
    private int downloadId;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    public DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids come from a counter, so starting the same URL, folder and file name twice gives two
        // ids; the library derives the id from url, dirPath and fileName.
        downloadId = NEXT_ID.getAndIncrement();
        status = Status.QUEUED;
        RUNNING.put(downloadId, this);
        // Every request gets its own thread at once, so any number of downloads run together; the
        // library queues requests on a shared executor.
        Thread worker = new Thread(this::run, "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    private void run() {
        status = Status.RUNNING;
        if (onStartOrResumeListener != null) {
            main.post(() -> onStartOrResumeListener.onStartOrResume());
        }
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new java.io.IOException("cannot create " + dirPath);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.getConfig().getConnectTimeout());
            connection.setReadTimeout(PRDownloader.getConfig().getReadTimeout());
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Error error = new Error();
                error.setServerError(true);
                error.setResponseCode(code);
                error.setServerErrorMessage(connection.getResponseMessage());
                fail(error);
                return;
            }
            totalBytes = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    downloadedBytes += n;
                    if (onProgressListener != null) {
                        final Progress progress = new Progress(downloadedBytes, totalBytes);
                        main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                status = Status.CANCELLED;
                RUNNING.remove(downloadId);
                if (onCancelListener != null) {
                    main.post(() -> onCancelListener.onCancel());
                }
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot rename " + temp);
            }
            if (totalBytes <= 0) {
                totalBytes = downloadedBytes;
            }
            status = Status.COMPLETED;
            RUNNING.remove(downloadId);
            if (onDownloadListener != null) {
                main.post(() -> onDownloadListener.onDownloadComplete());
            }
        } catch (Exception e) {
            temp.delete();
            Error error = new Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            fail(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Error error) {
        status = Status.FAILED;
        RUNNING.remove(downloadId);
        if (onDownloadListener != null) {
            main.post(() -> onDownloadListener.onError(error));
        }
    }

    public static void cancel(int id) {
        DownloadRequest request = RUNNING.get(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : RUNNING.values()) {
            request.cancelled = true;
        }
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Object getTag() {
        return tag;
    }

    public Status getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }
}

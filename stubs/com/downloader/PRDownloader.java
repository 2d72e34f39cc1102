// Stand-in for PRDownloader (com.downloader; not served by the registry), with the members the app
// calls. It does the real work: each request downloads its URL into dirPath/fileName on a
// background thread and reports to its listeners on the main thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        // The context is not kept by this stub; the library's initialize keeps it for its own
        // components, such as its downloads database.
        config = downloaderConfig;
    }

    /** The configuration given to initialize (the defaults before). */
    public static PRDownloaderConfig getConfig() {
        return config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest.cancel(downloadId);
    }

    public static void cancelAll() {
        DownloadRequest.cancelAll();
    }
}

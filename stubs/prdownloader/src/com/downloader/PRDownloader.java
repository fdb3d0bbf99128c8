/*
 * Stands in for PRDownloader (com.mindorks.android:prdownloader, not served here): initialize and
 * download(url, dir, file).build()...start(listener), the members the app calls. start() fetches the URL
 * with HttpURLConnection on a background thread into dir/file and reports completion or the error on the
 * main thread.
 */
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}

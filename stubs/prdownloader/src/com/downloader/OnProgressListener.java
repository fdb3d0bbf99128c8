/* Stands in for PRDownloader's OnProgressListener (not served here). */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}

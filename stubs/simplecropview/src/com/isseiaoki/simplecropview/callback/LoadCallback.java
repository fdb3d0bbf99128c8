/*
 * Stands in for SimpleCropView's LoadCallback (com.isseiaoki:simplecropview, not served here): told when the
 * image has been loaded into the CropImageView.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}

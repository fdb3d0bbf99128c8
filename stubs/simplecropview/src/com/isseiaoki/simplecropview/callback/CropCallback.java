/*
 * Stands in for SimpleCropView's CropCallback (com.isseiaoki:simplecropview, not served here): handed the
 * cropped bitmap.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}

// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry here serves: the crop callback.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}

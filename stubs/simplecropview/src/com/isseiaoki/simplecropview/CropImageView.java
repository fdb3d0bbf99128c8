/*
 * Stands in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served here): the members the
 * photo editors call. It shows the image read from a content or file Uri, turns it by quarter turns, and crops
 * the centre of the turned image to the crop mode's ratio (square for the circle, 4:3, 16:9, the custom ratio;
 * the whole image when free); the initial frame scale sets how much of that largest frame is kept.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode { RATIO_4_3, RATIO_16_9, CIRCLE_SQUARE, CUSTOM, FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private CropMode cropMode = CropMode.FREE;
    private float frameScale = 1f;
    private int ratioX = 1;
    private int ratioY = 1;
    private int rotation;
    private Bitmap source;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setInitialFrameScale(float scale) {
        frameScale = Math.max(0.01f, Math.min(1f, scale));
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        cropMode = CropMode.CUSTOM;
    }

    public void rotateImage(RotateDegrees degrees) {
        rotation = (rotation + degrees.degrees + 360) % 360;
        if (source != null) {
            setImageBitmap(turned(source));
        }
    }

    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    private Bitmap turned(Bitmap bitmap) {
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap cropped(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio;
        switch (cropMode) {
            case CIRCLE_SQUARE: ratio = 1f; break;
            case RATIO_4_3: ratio = 4f / 3f; break;
            case RATIO_16_9: ratio = 16f / 9f; break;
            case CUSTOM: ratio = (float) ratioX / ratioY; break;
            default: ratio = (float) width / height; break;
        }
        int frameWidth = width;
        int frameHeight = Math.round(width / ratio);
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = Math.round(height * ratio);
        }
        frameWidth = Math.max(1, Math.round(frameWidth * frameScale));
        frameHeight = Math.max(1, Math.round(frameHeight * frameScale));
        return Bitmap.createBitmap(bitmap, (width - frameWidth) / 2, (height - frameHeight) / 2, frameWidth, frameHeight);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest useThumbnail(boolean use) {
            return this;
        }

        public void execute(LoadCallback callback) {
            try {
                source = read(uri);
                setImageBitmap(turned(source));
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(CropCallback callback) {
            try {
                Bitmap bitmap = uri == null ? source : read(uri);
                if (bitmap == null) {
                    throw new IllegalStateException("No image loaded");
                }
                callback.onSuccess(cropped(turned(bitmap)));
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }
}

/*
 * Stands in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview, not served here): loads the image at
 * a Uri through the content resolver, shows it, turns it by the asked quarter turns and crops it to the frame of
 * the crop mode (centred: the mode's ratio, a square for CIRCLE_SQUARE, the custom ratio for CUSTOM, the whole
 * image for FREE), scaled by the initial frame scale.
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

    /**
     * Only five of the library's crop modes exist here; the library also offers others, such as
     * SQUARE, CIRCLE and the portrait ratios.
     */
    public enum CropMode { RATIO_4_3, RATIO_16_9, CIRCLE_SQUARE, CUSTOM, FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private CropMode cropMode = CropMode.FREE;
    private float initialFrameScale = 1f;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private int degrees;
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
        this.cropMode = mode;
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setInitialFrameScale(float scale) {
        this.initialFrameScale = scale;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.customRatioX = ratioX;
        this.customRatioY = ratioY;
    }

    public void rotateImage(RotateDegrees rotateDegrees) {
        degrees = (degrees + rotateDegrees.getValue() + 360) % 360;
        if (source != null) {
            setImageBitmap(rotated(source));
        }
    }

    private Bitmap read(Uri uri) throws Exception {
        if (uri == null) {
            throw new IllegalArgumentException("No image to load");
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    private Bitmap rotated(Bitmap bitmap) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The centred frame of the crop mode, as {left, top, width, height}. */
    private int[] frame(int width, int height) {
        float ratio;
        switch (cropMode) {
            case RATIO_4_3:
                ratio = 4f / 3f;
                break;
            case RATIO_16_9:
                ratio = 16f / 9f;
                break;
            case CIRCLE_SQUARE:
                ratio = 1f;
                break;
            case CUSTOM:
                ratio = (float) customRatioX / (float) customRatioY;
                break;
            default:
                ratio = (float) width / (float) height;
        }
        float frameWidth = width;
        float frameHeight = frameWidth / ratio;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = frameHeight * ratio;
        }
        frameWidth *= initialFrameScale;
        frameHeight *= initialFrameScale;
        int w = Math.max(1, Math.round(frameWidth));
        int h = Math.max(1, Math.round(frameHeight));
        return new int[] {(width - w) / 2, (height - h) / 2, w, h};
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * The flag has no effect in this stub, which always decodes the full image.
         */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            return this;
        }

        /**
         * Decodes and reports on the calling thread before returning, unlike the library, which
         * loads in the background and delivers the callback on the UI thread.
         */
        public void execute(LoadCallback callback) {
            try {
                source = read(uri);
                setImageBitmap(rotated(source));
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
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
                Bitmap bitmap = rotated(source != null ? source : read(uri));
                int[] f = frame(bitmap.getWidth(), bitmap.getHeight());
                // Always cuts the centred starting frame, because this view has no touch handling;
                // in the library the user can move and resize the frame before cropping.
                Bitmap cropped = Bitmap.createBitmap(bitmap, f[0], f[1], f[2], f[3]);
                if (callback != null) {
                    callback.onSuccess(cropped);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }
}

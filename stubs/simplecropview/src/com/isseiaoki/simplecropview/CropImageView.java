// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), which no registry here serves: only
// the members the app calls. It shows the image loaded from a Uri, turns it by quarter turns, and crops the centre
// frame of the crop mode's ratio (the frame scale of the image's shorter side); there is no dragging of the frame.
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

    public final class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest useThumbnail(boolean use) {
            return this;
        }

        public void execute(LoadCallback callback) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap loaded = in == null ? null : BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    throw new IllegalArgumentException("No image at " + uri);
                }
                bitmap = loaded;
                setImageBitmap(bitmap);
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

    public final class CropRequest {
        CropRequest(Uri uri) {
        }

        public void execute(CropCallback callback) {
            if (bitmap == null) {
                callback.onError(new IllegalStateException("No image loaded"));
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratio = ratioX / (float) ratioY;
            int frameWidth = Math.max(1, (int) (Math.min(width, height * ratio) * frameScale));
            int frameHeight = Math.max(1, Math.min(height, (int) (frameWidth / ratio)));
            callback.onSuccess(Bitmap.createBitmap(bitmap, (width - frameWidth) / 2, (height - frameHeight) / 2,
                    frameWidth, frameHeight));
        }
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private float frameScale = 1f;
    private int ratioX = 1;
    private int ratioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        switch (mode) {
            case RATIO_4_3: ratioX = 4; ratioY = 3; break;
            case RATIO_16_9: ratioX = 16; ratioY = 9; break;
            case CIRCLE_SQUARE: ratioX = 1; ratioY = 1; break;
            default: break;
        }
    }

    public void setInitialFrameScale(float scale) {
        frameScale = Math.max(0.1f, Math.min(1f, scale));
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        cropMode = CropMode.CUSTOM;
        this.ratioX = Math.max(1, ratioX);
        this.ratioY = Math.max(1, ratioY);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }
}

// Stand-in for the camera view of a fork of Google's cameraview sample (com.google.android.cameraview), which no
// registry here serves: only the members the app calls. No camera runs on this host, so a picture is the newest
// image of the device's gallery (the shared Pictures folder); with none there the error listener is told.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public class CameraView extends FrameLayout {

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap, int rotationDegrees);
    }

    public interface OnTurnCameraFailListener {
        void onTurnCameraFail(Exception e);
    }

    public interface OnCameraErrorListener {
        void onCameraError(Exception e);
    }

    private OnPictureTakenListener pictureTakenListener;
    private OnTurnCameraFailListener turnCameraFailListener;
    private OnCameraErrorListener cameraErrorListener;
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Hands the newest gallery image to the picture listener (rotation 0), or tells the error listener. */
    public void takePicture() {
        if (!started) {
            return;
        }
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified())) {
                    newest = file;
                }
            }
        }
        Bitmap bitmap = newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
        if (bitmap == null) {
            if (cameraErrorListener != null) {
                cameraErrorListener.onCameraError(new Exception("No camera and no picture in the gallery"));
            }
            return;
        }
        if (pictureTakenListener != null) {
            pictureTakenListener.onPictureTaken(bitmap, 0);
        }
    }

    public void setOnPictureTakenListener(OnPictureTakenListener listener) {
        pictureTakenListener = listener;
    }

    public void setOnTurnCameraFailListener(OnTurnCameraFailListener listener) {
        turnCameraFailListener = listener;
    }

    public void setOnCameraErrorListener(OnCameraErrorListener listener) {
        cameraErrorListener = listener;
    }
}

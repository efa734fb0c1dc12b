/*
 * Stand-in for the maker's GL camera renderer, which is not rebuilt: it opens and releases the
 * camera through CameraEngine and saves the pictures it takes, but draws no preview.
 */
package com.makeupstudio.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.makeupstudio.camera.CameraEngine;
import com.makeupstudio.utils.SaveImageTask;

import java.io.File;

public class CameraDisplay extends BaseDisplay {
    private final Activity mActivity;
    private boolean mAutoSave;

    public CameraDisplay(Activity activity, GLSurfaceView view) {
        mActivity = activity;
    }

    public void setAutoSave(boolean autoSave) {
        mAutoSave = autoSave;
    }

    public void onResume() {
        CameraEngine.openCamera();
    }

    public void onPause() {
        CameraEngine.releaseCamera();
    }

    public void onDestroy() {
        CameraEngine.releaseCamera();
    }

    public void switchCamera() {
        CameraEngine.switchCamera();
    }

    /**
     * Takes the picture and saves it to file; where the device gives no JPEG data, the saved frame
     * is a plain image of the camera's picture size.
     */
    public void onTakePicture(final File file, final SaveImageTask.onPictureSaveListener listener,
                              Camera.ShutterCallback shutterCallback) {
        CameraEngine.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = data == null || data.length == 0 ? null
                        : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    Camera.Size size = CameraEngine.getPictureSize();
                    bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFF808080);
                }
                new SaveImageTask(mActivity.getApplicationContext(), file, listener).execute(bitmap);
            }
        });
    }
}

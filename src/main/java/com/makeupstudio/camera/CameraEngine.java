package com.makeupstudio.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the device camera: opening, switching between back and front, flash and taking a
 * picture. One camera is open at a time.
 */
public class CameraEngine {
    private static Camera camera = null;
    /**
     * Kept across releases, so reopening uses the same camera.
     */
    private static int cameraID = 0;

    /**
     * The flash mode last taken by the camera; never null.
     */
    public static String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    public static Camera getCamera() {
        return camera;
    }

    /**
     * Opens the current camera if none is open; false when the device refuses it.
     */
    public static boolean openCamera() {
        if (camera == null) {
            try {
                // The saved flash mode is reapplied to each newly opened camera. A camera without
                // that mode leaves flashMode as it was.
                camera = Camera.open(cameraID);
                setFlashMode(flashMode);
            } catch (RuntimeException e) {
                camera = null;
                return false;
            }
        }
        return true;
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Moves to the next camera, e.g. from the back one (0) to the front one (1), and opens it.
     */
    public static void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With fewer than two cameras, the open one is kept.
        if (count < 2) {
            return;
        }
        releaseCamera();
        // Wraps around: with two cameras the id goes 0, 1, 0.
        cameraID = (cameraID + 1) % count;
        openCamera();
    }

    public static boolean hasFrontCamera() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (isFront(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current camera is a front one, whose flash cannot be switched.
     */
    public static boolean isFlashCamera() {
        // The bounds check keeps getCameraInfo from being asked about an id this device lacks.
        return cameraID < Camera.getNumberOfCameras() && isFront(cameraID);
    }

    private static boolean isFront(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The open camera's flash modes; empty while no camera is open or it has no flash.
     */
    public static List<String> getFlashModes() {
        // getSupportedFlashModes gives null for a camera without flash, mapped here to a new empty
        // list.
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes == null ? new ArrayList<String>() : modes;
    }

    public static boolean setFlashMode(String mode) {
        // An unsupported mode is refused and flashMode keeps its last value.
        if (camera == null || !getFlashModes().contains(mode)) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        flashMode = mode;
        return true;
    }

    public static Camera.Size getPictureSize() {
        // Needs an open camera.
        return camera.getParameters().getPictureSize();
    }

    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, raw, jpeg);
    }
}

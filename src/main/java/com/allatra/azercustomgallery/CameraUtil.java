package com.allatra.azercustomgallery;

import android.hardware.Camera;

public class CameraUtil {

    /** Returns the id of the first back-facing camera, else the last front-facing one, else -1. */
    public static int getCameraInstanceId() {
        int instanceId = -1;
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();
        // Find the ID of the rear-facing ("default") camera
        
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                instanceId = i;
            }
        }
        return instanceId;
    }

    private CameraUtil() {
    }

    /**
     * Front: sensor 270, degrees 90 gives (270+90)%360=0, mirrored to 0. Back: sensor 90, degrees
     * 270 gives (90-270+360)%360=180; the +360 keeps it non-negative for degrees up to 360.
     */
    public static int getDisplayOrientation(int cameraId, int degrees) {
        // See android.hardware.Camera.setDisplayOrientation for documentation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
    
    /**
     * Orientation is rounded first. Back sensor 90 with input 100 gives 90+90=180; front sensor
     * 270 with 90 gives 180.
     */
    public static int getCameraRotation(int cameraId, int inputorientation) {
        // See android.hardware.Camera.setDisplayOrientation for documentation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        int orientation = roundOrientation(inputorientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation - orientation + 360) % 360;
        } else {  // back-facing
            result = (info.orientation + orientation ) % 360;
        }
        return result;
    }
    
    /**
     * Nearest multiple of 90 with ties rounding up: 44 gives 0, 45 gives 90, 315 gives 360, which
     * callers reduce with % 360.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90);
    }
}

/*
 * Static helpers that pick a camera and turn display or device rotation into camera angles, using
 * each camera's mounting orientation and facing from Camera.CameraInfo. Angles for front cameras
 * run in the opposite direction because their image is mirrored.
 */
package com.allatra.amazoncamera;

import android.hardware.Camera;

public class CameraUtil
{
    private CameraUtil()
    {
        super();
    }

    /**
     * Returns the first back-facing camera; if there is none, the last front-facing one; if there
     * is neither, -1.
     */
    public static int getCameraInstanceId()
    {
        int frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); ++cameraId)
        {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                return cameraId;
            else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                frontId = cameraId;
        }

        return frontId;
    }

    public static int getDisplayOrientation(int cameraID, int display)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // For a front camera mounted at 270 with display 90: (270+90)%360 is 0, then
            // (360-0)%360 is 0. The outer modulo turns 360 back into 0.
            return (360 - ((info.orientation + display) % 360)) % 360;
        }
        else
        {
            // For a back camera mounted at 90 with display 270: (90-270+360)%360 is 180.
            return (info.orientation - display + 360) % 360;
        }
    }

    public static int roundOrientation(int orientation)
    {
        // Rounds a non-negative angle to the nearest multiple of 90: 44 gives 0, 45 gives 90, and
        // 350 gives 360, which getCameraRotation then reduces with % 360.
        return ((orientation + 45) / 90 * 90);
    }

    public static int getCameraRotation(int cameraID, int orientation)
    {
        orientation = roundOrientation(orientation);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);

        int rotation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // For a front camera mounted at 270 held at 90: (270-90+360)%360 is 180.
            rotation = (info.orientation - orientation + 360) % 360;
        }
        else
        {
            // For a back camera mounted at 90 held at 270: (90+270)%360 is 0.
            rotation = (info.orientation + orientation) % 360;
        }

        return rotation;
    }
}

package com.vallanor.Backend.Hardware.Camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the legacy camera used for scanning: the first back-facing camera, or camera 0 when the
 * device has no back-facing one.
 */
final class OpenCameraInterface
{
    private static final String TAG = OpenCameraInterface.class.getSimpleName();

    private OpenCameraInterface()
    {
    }

    /**
     * Returns null when the device has no camera or the camera cannot be opened (for example
     * when another app holds it).
     */
    static Camera open()
    {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0)
        {
            Log.w(TAG, "No cameras");
            return null;
        }

        int cameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int ii = 0; ii < numberOfCameras; ii++)
        {
            Camera.getCameraInfo(ii, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                cameraId = ii;
                break;
            }
        }

        try
        {
            return Camera.open(cameraId);
        }
        catch (RuntimeException re)
        {
            Log.w(TAG, "Unable to open camera " + cameraId, re);
            return null;
        }
    }
}

/*
 * Works out and applies the preview settings for an android.hardware.Camera used for barcode
 * scanning. initFromCameraParameters reads the display size and picks a supported preview size
 * through ZXing's CameraConfigurationUtils. setDesiredCameraParameters must run after it, because
 * it writes that stored size into the camera along with torch, focus, scene and stabilisation
 * settings and a 90 degree display rotation. The stored camera resolution Point is handed to
 * callers and corrected in place when the camera reports a different size.
 */
package com.vallanor.Backend.Hardware.Camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import com.vallanor.Util.Common.ApplicationUtil;
import com.google.zxing.client.android.camera.CameraConfigurationUtils;

/***
 * Responsible for update the camera settings.
 */

class CameraConfigurationManager
{
    private Context _context;
    private Point   screenResolution;
    private Point   cameraResolution;

    CameraConfigurationManager()
    {
        _context = ApplicationUtil.getCommonContext();
    }

    void initFromCameraParameters(Camera camera)
    {
        Camera.Parameters parameters = camera.getParameters();

        WindowManager manager = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point theScreen = new Point();
        display.getSize(theScreen);
        screenResolution = theScreen;

        Point theScreenResolution = new Point();
        theScreenResolution.x = screenResolution.x;
        theScreenResolution.y = screenResolution.y;

        // Camera preview sizes are listed in landscape, so a portrait screen size is swapped
        // before matching. For example, 1080x1920 becomes 1920x1080.
        if (screenResolution.x < screenResolution.y)
        {
            theScreenResolution.x = screenResolution.y;
            theScreenResolution.y = screenResolution.x;
        }
        cameraResolution = CameraConfigurationUtils.findBestPreviewSizeValue(parameters, theScreenResolution);
    }

    void setDesiredCameraParameters(Camera camera, boolean safeMode)
    {
        Camera.Parameters parameters = camera.getParameters();

        if (parameters == null)
        {
            return;
        }

        // Each configuration pass starts with the torch off. Safe mode limits the changes to torch
        // and focus and leaves exposure, scene mode and stabilisation untouched.
        initializeTorch(parameters, safeMode);
        CameraConfigurationUtils.setFocus(parameters, true, true, safeMode);

        if (!safeMode)
        {
            CameraConfigurationUtils.setBarcodeSceneMode(parameters);
            CameraConfigurationUtils.setVideoStabilization(parameters);
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // Rotates only what is shown on a portrait display; the preview frame data stays
        // landscape.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);

        Camera.Parameters afterParameters = camera.getParameters();
        Camera.Size afterSize = afterParameters.getPreviewSize();

        // The camera may settle on a size other than the one requested, so the size read back
        // wins. The shared Point is updated in place, so anyone already holding it from
        // getCameraResolution sees the change.
        if (afterSize != null && (cameraResolution.x != afterSize.width || cameraResolution.y != afterSize.height))
        {
            cameraResolution.x = afterSize.width;
            cameraResolution.y = afterSize.height;
        }
    }

    Point getCameraResolution()
    {
        return cameraResolution;
    }

    Point getScreenResolution()
    {
        return screenResolution;
    }

    boolean getTorchState(Camera camera)
    {
        boolean flashOn = false;

        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null)
            {
                // Flash modes ON and TORCH count as lit. Any other mode, or a missing camera or
                // parameters, gives false.
                String flashMode = camera.getParameters().getFlashMode();

                if (flashMode != null)
                {
                    if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
                    {
                        flashOn = true;
                    }
                }
            }
        }
        return flashOn;
    }

    void setTorch(Camera camera, boolean newSetting)
    {
        Camera.Parameters parameters = camera.getParameters();
        doSetTorch(parameters, newSetting, false);
        camera.setParameters(parameters);
    }

    private void initializeTorch(Camera.Parameters parameters, boolean safeMode)
    {
        boolean currentSetting = false;
        doSetTorch(parameters, currentSetting, safeMode);
    }

    /**
     * setFlashMode turns the torch on or off, and exposure is adjusted to match only outside safe
     * mode. setTorch always passes false for safe mode.
     */
    private void doSetTorch(Camera.Parameters parameters, boolean setFlashMode, boolean safeMode)
    {
        CameraConfigurationUtils.setTorch(parameters, setFlashMode);

        if (!safeMode)
        {
            CameraConfigurationUtils.setBestExposure(parameters, setFlashMode);
        }
    }
}

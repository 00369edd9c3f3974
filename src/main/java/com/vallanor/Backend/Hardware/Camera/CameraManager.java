/*
 * Keeps one shared wrapper around the legacy android.hardware.Camera for barcode scanning.
 * initQrScanning must run first, since it builds the configuration manager that openDriver,
 * setTorch and both framing-rect getters read, and it also builds the one-shot preview callback
 * that holds the decoder. openDriver then opens the camera, binds the surface and applies
 * parameters. startPreview and stopPreview switch the preview and its autofocus helper, and
 * requestPreviewFrame hands a single frame to the callback per call. The framing rectangles are
 * computed lazily and cached, and closeDriver clears them so the next open recomputes them.
 */
package com.vallanor.Backend.Hardware.Camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.io.IOException;
import java.util.Map;

public class CameraManager {

    // region [ PRIVATE MEMBERS ]
    //=====================================================================================================================================

    private static CameraManager _instance;

    private Camera _camera;
    private CameraImagePreviewCallback _cameraImagePreviewCallback;
    private CameraConfigurationManager _configManager;
    private AutoFocusManager _autoFocusManager;
    /**
     * Scan area in screen pixels, built on the first getFramingRect call and reused until
     * closeDriver clears it.
     */
    private Rect _framingRect;
    /**
     * The same area mapped into camera preview coordinates; cached and cleared together with the
     * screen rect.
     */
    private Rect _framingRectInPreview;
    /**
     * Guards the one-time initFromCameraParameters call per open; closeDriver resets it even when
     * no camera was open.
     */
    private boolean _initialized;
    private boolean _previewing;

    //=====================================================================================================================================
    // endregion [ PRIVATE MEMBERS ]

    /**
     * Singleton Pattern
     */
    public static synchronized CameraManager getInstance() {

        if (_instance == null) {
            _instance = new CameraManager();
        }

        return _instance;
    }

    /**
     * Instantiate these when it is ready for grabbing frame
     */
    public void initQrScanning(final Map<DecodeHintType, Object> decodeHintList) {

        this._configManager = new CameraConfigurationManager();
        final MultiFormatReader qrReader = new MultiFormatReader();
        qrReader.setHints(decodeHintList);
        this._cameraImagePreviewCallback = new CameraImagePreviewCallback(this, this._configManager, qrReader);
    }

    public void openDriver(final SurfaceHolder holder) throws IOException {

        // An already open camera is reused, so repeated calls only rebind the surface and reapply
        // parameters.
        if (this._camera == null) {
            this._camera = OpenCameraInterface.open();
        }

        if (this._camera == null) {
            throw new IOException();
        }

        this._camera.setPreviewDisplay(holder);

        if (!this._initialized) {
            this._initialized = true;
            this._configManager.initFromCameraParameters(this._camera);
        }

        // Snapshot of the current parameters, taken before the desired ones are applied so they
        // can be written back if that step throws.
        String parametersFlattened = null;
        final Camera.Parameters cameraParameters = this._camera.getParameters();
        if (cameraParameters != null) {
            parametersFlattened = cameraParameters.flatten();
        }

        try {
            this._configManager.setDesiredCameraParameters(this._camera, false);
        }
        catch (final RuntimeException re) {

            // On failure the snapshot is restored and the desired parameters are tried once more
            // with the second argument true; a second RuntimeException is dropped and the camera
            // keeps the restored set.
            if (parametersFlattened != null) {
                final Camera.Parameters cameraParametersAlt = this._camera.getParameters();
                cameraParametersAlt.unflatten(parametersFlattened);

                try {
                    this._camera.setParameters(cameraParametersAlt);
                    this._configManager.setDesiredCameraParameters(this._camera, true);
                }
                catch (final RuntimeException re2) {
                }
            }
        }
    }

    public boolean isOpen() {

        return this._camera != null;
    }

    public synchronized void closeDriver() {

        // Clearing both rects makes the next open recompute them from the configuration manager.
        if (this._camera != null) {
            this._camera.release();
            this._camera = null;
            this._framingRect = null;
            this._framingRectInPreview = null;
        }
        this._initialized = false;
    }

    public void startPreview() {

        if (this._camera != null && !this._previewing) {

            this._camera.startPreview();
            this._previewing = true;
            // A fresh autofocus helper is created on each preview start; stopPreview stops it and
            // drops it before stopping the camera preview.
            this._autoFocusManager = new AutoFocusManager(this._camera);
        }
    }

    public boolean isPreviewing() {

        return this._previewing;
    }

    public void performFocus() {

        this._autoFocusManager.start();
    }

    public synchronized void stopPreview() {

        if (this._autoFocusManager != null) {
            this._autoFocusManager.stop();
            this._autoFocusManager = null;
        }

        if (this._camera != null && this._previewing) {
            this._camera.stopPreview();
            this._previewing = false;
        }
    }

    public void setTorch(final boolean setOn) {

        final boolean torchAlreadyOn = this._configManager.getTorchState(this._camera);

        // Only a change of state does anything; when an autofocus helper exists it is stopped
        // around the torch change and started again afterwards.
        if (setOn != torchAlreadyOn) {

            boolean wasAutoFocusManager = false;

            if (this._camera != null) {

                if (this._autoFocusManager != null) {
                    wasAutoFocusManager = true;
                    this._autoFocusManager.stop();
                }

                this._configManager.setTorch(this._camera, setOn);

                if (wasAutoFocusManager) {
                    this._autoFocusManager.start();
                }
            }
        }
    }

    public synchronized void requestPreviewFrame() {

        if (this._previewing) {
            // A one-shot callback receives only the next preview frame, so each call delivers at
            // most one frame to the decoder, and nothing is registered while the preview is off.
            this._camera.setOneShotPreviewCallback(this._cameraImagePreviewCallback);
        }
    }

    public Rect getFramingRect() {
        if (this._framingRect == null) {

            final Point screenResolution = this._configManager.getScreenResolution();

            if (screenResolution == null) {
                return null;
            }

            // A square whose side is the screen height divided by 2.5, centred horizontally and
            // raised 80 pixels above vertical centre. For a 1080x1920 screen: side 768, left 156,
            // top 576-80=496, giving (156, 496, 924, 1264).
            final int width = (int) (screenResolution.y / 2.5);
            final int height = width;

            final int leftOffset = (screenResolution.x - width) / 2;
            final int topOffset = ((screenResolution.y - height) / 2) - 80;
            this._framingRect = new Rect(leftOffset, topOffset, screenResolution.x - leftOffset, topOffset + height);

        }
        return this._framingRect;
    }

    public Rect getFramingRectInPreview() {

        if (this._framingRectInPreview == null) {

            final Rect framingRect = this.getFramingRect();

            if (framingRect == null) {
                return null;
            }

            final Rect rect = new Rect(framingRect);
            final Point cameraResolution = this._configManager.getCameraResolution();
            final Point screenResolution = this._configManager.getScreenResolution();
            if (cameraResolution == null || screenResolution == null) {
                // Called early, before init even finished
                return null;
            }
            // Screen x is scaled by camera y and screen y by camera x, so the axes cross. With a
            // 1280x720 camera and the 1080x1920 screen, (156, 496, 924, 1264) becomes (104, 330,
            // 616, 842) after integer division.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            this._framingRectInPreview = rect;
        }

        return this._framingRectInPreview;
    }

    public Camera getCamera() {

        return this._camera;
    }
}

/*
 * Drives a camera2 device for barcode scanning as one shared instance, in a fixed call order. init
 * stores the preview texture and builds the decoding callback, setupCamera picks the first camera
 * id and computes sizes and the scan region, and openCamera opens the device, whose onOpened
 * callback calls startPreview. Once the session is configured, a repeating request feeds the
 * on-screen texture while a worker loop sends one JPEG capture at a time to an ImageReader,
 * waiting for CameraPreviewCallback to finish each frame before sending the next. Torch, zoom and
 * autofocus all edit the same request builder and reinstall it as the repeating request, and
 * pauseCamera tears everything down and ends the read loop.
 */
package com.vallanor.Backend.Hardware.Camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CameraManager {

    //region [ PRIVATE MEMBERS ]
    //=====================================================================================================================================

    private static CameraManager            _instance;

    private SurfaceTexture                  _previewSurfaceTexture;
    private Surface                         _previewSurface;
    /**
     * Preview size exactly as passed to setupCamera, not matched against supported sizes.
     */
    private Size                            _previewSize;
    private String                          _cameraId;
    /**
     * Supported JPEG size whose aspect ratio is closest to the preview's; used for both the
     * texture buffer and the ImageReader.
     */
    private Size                            _captureSize;
    private MultiFormatReader               _barcodeReader;
    private ImageReader                     _imageReader;
    private CameraCaptureSession            _cameraCaptureSession;
    /**
     * One builder shared with AutoFocusManager, so torch, zoom and focus settings accumulate in
     * it.
     */
    private CaptureRequest.Builder          _captureRequestBuilder;
    private AutoFocusManager                _autoFocusManager;
    /**
     * Runs the read loop off the calling thread.
     */
    private WorkerThread                    _worker = new WorkerThread("Read Preview");
    private CameraPreviewCallback           _previewCallbackHandler;
    private CameraDevice                    _cameraDevice = null;
    /**
     * Zoom position, kept in [1, getMaxZoom()] by setCurrentZoom and reset to 1 whenever a session
     * is configured.
     */
    private float                           _zoomDist = 1f;
    private Rect                            _framingRectInPreview;
    /**
     * Scan region in rotated-capture pixels, used by CameraPreviewCallback to crop each frame.
     */
    private Rect                            _framingRectInAnalyze;

    //=====================================================================================================================================
    //endregion [ PRIVATE MEMBERS ]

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
    public void init(final SurfaceTexture previewSurfaceTexture, final Map<DecodeHintType, Object> decodeHintList) {

        this._previewSurfaceTexture = previewSurfaceTexture;
        this._barcodeReader = new MultiFormatReader();
        this._barcodeReader.setHints(decodeHintList);
        this._previewCallbackHandler = new CameraPreviewCallback(this, this._barcodeReader);
    }

    public void setTorch(boolean turnOn) throws CameraAccessException {

        // This edits the shared builder, so the repeating request also keeps the current crop and
        // focus settings; it needs a configured session, which exists only after startPreview's
        // onConfigured.
        this._captureRequestBuilder.set(CaptureRequest.FLASH_MODE, turnOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        CaptureRequest captureRequest = this._captureRequestBuilder.build();
        this._cameraCaptureSession.setRepeatingRequest(captureRequest, null, null);
    }

    public void setupCamera(int width, int height) throws CameraAccessException {

        try {

            final android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) ApplicationUtil.getCommonContext().getSystemService(Context.CAMERA_SERVICE);

            // Get camera ID and camera characteristics
            _cameraId = cameraManager.getCameraIdList()[0];
            final CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(this._cameraId);
            final StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // Get preview size
            this._previewSize = new Size(width, height);

            // Get area in the preview
            final int actionRegionSize = Math.min(this._previewSize.getWidth(), this._previewSize.getHeight() / 3);
            final int actionRegionLeft = (this._previewSize.getWidth() - actionRegionSize ) / 2;
            final int actionRegionTop = (this._previewSize.getHeight() - actionRegionSize ) / 2;
            this._framingRectInPreview = new Rect(actionRegionLeft, actionRegionTop, actionRegionLeft + actionRegionSize, actionRegionTop + actionRegionSize);

            // Get the supported output
            Size[] outputSupportedSizeList = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
            this._captureSize = this.getOptimalSize(outputSupportedSizeList, width, height);

            // Compute area in image
            double widthRatio = 1.0 * this._captureSize.getWidth() / this._previewSize.getHeight();
            double heightRatio = 1.0 * this._captureSize.getHeight() / this._previewSize.getWidth();
            int actionRegionLeftInImage = (int) (this._framingRectInPreview.left * widthRatio);
            int actionRegionTopInImage = (int) (this._framingRectInPreview.top * heightRatio);
            int actionRegionRightInImage = (int) (this._framingRectInPreview.right * widthRatio);
            int actionRegionBottomInImage = (int) (this._framingRectInPreview.bottom * heightRatio);

            this._framingRectInAnalyze = new Rect(actionRegionLeftInImage, actionRegionTopInImage, actionRegionRightInImage, actionRegionBottomInImage);
        }
        catch (Exception cae) {
            throw cae;
        }
    }

    /**
     * Compares each size by short side over long side, so orientation is ignored, and returns the
     * one closest to the target's ratio. For a 1080x1920 target (0.5625) with sizes 4032x3024
     * (0.75) and 1920x1080 (0.5625), index 1 wins. An empty array makes closestRatio return 0, and
     * options.get then throws.
     */
    private Size getOptimalSize(Size[] array, int width, int height) {

        List<Size> options = new ArrayList<>();
        List<Double> values =new ArrayList<>();

        for (Size s : array) {

            double percentage = 0;
            if (s.getWidth() > s.getHeight()) {
                // landscape
                percentage = 1.0 * s.getHeight() / s.getWidth();
            }
            else {
                // portrait
                percentage = 1.0 * s.getWidth() / s.getHeight();
            }

            values.add(percentage);
            options.add(new Size(s.getWidth(), s.getHeight()));
        }

        double targetPercentage = 0;
        if (width > height) {
            targetPercentage = 1.0 * height / width;
        }
        else {
            targetPercentage = 1.0 * width / height;
        }

        int optimalIndex = closestRatio(targetPercentage, values);
        return options.get(optimalIndex);
    }

    /**
     * A linear scan for the smallest absolute difference. The start value is larger than any ratio
     * gap, so index 0 is taken first; strict less-than keeps the earliest entry on ties, and an
     * empty list yields 0.
     */
    public int closestRatio(double value, List<Double> values) {

        double diff = Integer.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < values.size(); i++) {

            double current = Math.abs(values.get(i) - value);

            // Update index when current diff is smaller
            if (current < diff) {
                index = i;
                diff = current;
            }
        }

        return index;
    }

    @SuppressLint("MissingPermission")
    public void openCamera() throws CameraAccessException {

        final android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) ApplicationUtil.getCommonContext().getSystemService(Context.CAMERA_SERVICE);

        try {
            // A null handler delivers _openCameraCallback on the calling thread's looper; the
            // preview starts only from onOpened, not from this call.
            cameraManager.openCamera(this._cameraId, this._openCameraCallback, null);
        }
        catch (Exception cae) {
            throw cae;
        }
    }

    private CameraDevice.StateCallback _openCameraCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {

            // Stored before startPreview, because that method and the read loop create their
            // requests from _cameraDevice.
            _cameraDevice = camera;

            try {
                startPreview();
            }
            catch (CameraAccessException cae) {
                Log.e("Error", cae.getMessage());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {

            // With the field null, pauseCamera skips closing the device a second time.
            camera.close();
            _cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {

            camera.close();
            _cameraDevice = null;
        }
    };

    public void startPreview() throws CameraAccessException {

        // The texture buffer takes the capture size, not the preview size, so the on-screen stream
        // and the JPEG captures share one aspect ratio.
        this._previewSurfaceTexture.setDefaultBufferSize(this._captureSize.getWidth(), this._captureSize.getHeight());
        Surface surface = new Surface(this._previewSurfaceTexture);
        this._previewSurface = surface;

        try {
            this._captureRequestBuilder = this._cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Only the texture is a target of the repeating request; the ImageReader surface joins
            // the session but receives frames only from the one-shot captures in
            // startReadPreviewImage.
            this._captureRequestBuilder.addTarget(surface);
            // maxImages 1 means the reader holds one JPEG at a time, which the capture-then-wait
            // loop keeps to.
            this._imageReader = ImageReader.newInstance(this._captureSize.getWidth(), this._captureSize.getHeight(), ImageFormat.JPEG, 1);
            this._imageReader.setOnImageAvailableListener(this._previewCallbackHandler, null);

            this._cameraDevice.createCaptureSession(Arrays.asList(surface, this._imageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {

                    try {
                        // A new session starts at zoom 1, since the freshly created builder
                        // carries no crop region.
                        _zoomDist = 1f;
                        _cameraCaptureSession = session;
                        _cameraCaptureSession.setRepeatingRequest(_captureRequestBuilder.build(), null, null);
                        // The focus helper is created for each session with the same builder and
                        // session, so its trigger captures share every setting made here and
                        // later.
                        _autoFocusManager = new AutoFocusManager(_cameraDevice, _captureRequestBuilder, _cameraCaptureSession);
                        _autoFocusManager.start();
                        startReadPreviewImage();
                    }
                    catch (Exception cae) {
                        Log.e("Error", cae.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                    Log.e("Error", "Capture session configuration failed");
                    // The device is closed here, so a failed configuration needs a fresh
                    // openCamera.
                    session.getDevice().close();
                    _cameraDevice = null;
                }
            }, null);
        }
        catch (Exception cae) {
            throw cae;
        }
    }

    public void pauseCamera() {

        if (this._cameraCaptureSession != null) {
            this._cameraCaptureSession.close();
            this._cameraCaptureSession = null;
        }

        if (this._cameraDevice != null){
            this._cameraDevice.close();
            this._cameraDevice = null;
        }

        if (this._previewSurface != null) {
            this._previewSurface.release();
            this._previewSurface = null;
        }

        if (this._imageReader != null){
            // abort clears the capture flag so that a read loop waiting in waitProcessingDone
            // moves on, and nulling _imageReader ends that loop at its next check.
            this._previewCallbackHandler.abort();
            this._imageReader.close();
            this._imageReader = null;
        }

        if (this._autoFocusManager != null) {
            // Stopping ends the timed focus loop; the next onConfigured creates a new helper.
            this._autoFocusManager.stop();
        }
    }

    public void startReadPreviewImage() {

        this._worker.invokeLater(new Runnable(){

                                     @Override
                                     public void run() {

                                         try {

                                             // Each pass marks a capture as pending, sends one
                                             // JPEG capture with the current zoom crop to the
                                             // reader, then waits until CameraPreviewCallback
                                             // clears the flag, so only one frame is in flight.
                                             // Any exception leaves the loop, because the catch
                                             // sits outside it.
                                             while (_imageReader != null) {

                                                 // Trigger capturing
                                                 _previewCallbackHandler.setCaptureTriggered();

                                                 // Set zoom
                                                 Rect rect = getZoomRect();

                                                 // Create capture request
                                                 CaptureRequest.Builder builder = _cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                                 builder.addTarget(_imageReader.getSurface());
                                                 builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                                                 _cameraCaptureSession.capture(builder.build(), null, null);

                                                 // Wait synchronization for previous capturing
                                                 _previewCallbackHandler.waitProcessingDone();
                                             }
                                         }
                                         catch (Exception ex) {
                                             Log.e("Error", ex.getMessage());
                                         }
                                     }
                                 }
        );
    }

    public Rect getVisibleRegionOfInterest() {

        return this._framingRectInPreview;
    }

    public Rect getActionRegionOfInterest() {

        return this._framingRectInAnalyze;
    }

    public Size getPreviewSize() {

        return this._previewSize;
    }

    public String getActiveCameraId() {

        return this._cameraId;
    }

    public void performAutoFocus(MeteringRectangle focusArea) {

        // Needs a configured session, because the helper exists only after onConfigured.
        this._autoFocusManager.performFocus(focusArea);
    }

    /**
     * Returns a crop for _zoomDist in (1, maxZoom] and the full active array for 1 or below. Any
     * other value returns null.
     */
    private Rect getZoomRect() {
        Rect rect = null;

        try {
            // get current camera info
            android.hardware.camera2.CameraManager camManager = (android.hardware.camera2.CameraManager) ApplicationUtil.getCommonContext().getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = camManager.getCameraCharacteristics(this._cameraId);

            // The maximum digital zoom factor is scaled by ten, so _zoomDist runs from 1 up to ten
            // times that factor; with factor 4 the range is 1 to 40.
            float maxZoom = (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) * 10;
            Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            if (this._zoomDist <= maxZoom && this._zoomDist > 1) {

                // minW by minH is the active array divided by the maximum factor, the smallest
                // crop allowed; when _zoomDist equals maxZoom the margins are half of difW and
                // difH, which gives exactly that crop before rounding.
                int minW = (int) (activeArray.width() / (maxZoom / 10));
                int minH = (int) (activeArray.height() / (maxZoom / 10));
                int difW = activeArray.width() - minW;
                int difH = activeArray.height() - minH;

                // The offset grows linearly with _zoomDist and reaches half the difference at
                // maxZoom. For a 4000x3000 array, max factor 4 and _zoomDist 5: difW=3000,
                // cropW=1500*5/40=187, rounded to 184; cropH=1125*5/40=140.
                int cropW = (int) (difW / 2 * _zoomDist / maxZoom);
                int cropH = (int) (difH / 2 * _zoomDist / maxZoom);
                // Subtracting the low two bits rounds each margin down to a multiple of four; the
                // same margin is used on both sides, so the crop stays centred.
                cropW -= cropW & 3;
                cropH -= cropH & 3;

                rect = new Rect(cropW, cropH, activeArray.width() - cropW, activeArray.height() - cropH);
            }
            else if (this._zoomDist <= 1) {

                rect = new Rect(0, 0, activeArray.width(), activeArray.height());
            }
        }
        catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }

        return rect;
    }

    public void setCurrentZoom(float delta) throws CameraAccessException {
        // Clamped to [1, maxZoom]. Starting at 1 with factor 4 (maxZoom 40), a delta of 50 gives
        // 51 and is clamped to 40, and a delta of -3 from 2 gives -1 and is raised to 1. If
        // getMaxZoom fails it returns -1, and the two clamps leave 1, the full array.
        this._zoomDist += delta;

        float maxZoom = this.getMaxZoom();
        this._zoomDist = Math.min(maxZoom, this._zoomDist);
        this._zoomDist = Math.max(1f, this._zoomDist);

        Rect rect = this.getZoomRect();

        // set zoom to preview
        if (rect != null) {
            // Set on the shared builder as the repeating request so the preview zooms; the read
            // loop reads the same _zoomDist for its captures.
            try {
                this._captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                this._cameraCaptureSession.setRepeatingRequest(this._captureRequestBuilder.build(), null, null);
            }
            catch (Exception cae) {
                throw cae;
            }
        }
    }

    /**
     * Returns the scaled factor, or -1 when the characteristics cannot be read.
     */
    private float getMaxZoom() {
        float maxZoom = 1.0f;

        try {
            android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) ApplicationUtil.getCommonContext().getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(this._cameraId);
            maxZoom = (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) * 10;
        }
        catch (Exception ex) {
            // Unknown maximum zoom
            return -1;
        }

        return maxZoom;
    }
}

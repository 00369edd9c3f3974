/*
 * Camera preview view that hands camera frames to a decoder and reports each outcome to an
 * IDecodeListener, with optional beep and vibration on success. setDecodeListener registers the
 * view as its own frame callback and connect starts the camera. After that, onCameraFrame turns
 * frames into width*height byte arrays through matToBytes and passes them to decodeFrame, and
 * notifyDecodeResult sends out the result, as scanMode and oneShotPending decide. Many camera
 * setters only store their value when no camera is open, and onCameraViewStarted replays the
 * stored values once it is. zoomValue, isoValue and exposureCompensation are static, so every
 * Preview shares those stored values.
 */
package com.symefen.scanview.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symefen.codelib.alert.BeepPlayer;
import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.decoder.DecoderManager;
import com.symefen.scanview.camera.CameraView;

import java.util.List;

import org.opencv.core.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class Preview extends CameraView implements Camera.PictureCallback,
    CameraBridgeViewBase.CvCameraViewListener2 {

  public static final String KEY_MANUAL_FOCUS_POSITION = "manual-focus-position";
  public static final String KEY_MANUAL_FOCUS_TYPE = "manual-focus-pos-type";
  public static final String FOCUS_MODE_MANUAL_POSITION = "manual";
  public static final int SCENE_MODE_AUTO = 1;
  public static final int SCENE_MODE_INSIDE = 3;
  public static final int SCENE_MODE_OUTSIDE = 2;
  public static final int FLASH_MODE_ON = 2;
  public static final int FLASH_MODE_OFF = 3;
  public static final int SCAN_MODE_SINGEL = 1;
  public static final int SCAN_MODE_CONTINUE = 2;
  public final static int CONTINUE = 2;
  public final static int SINGLE = 1;
  /**
   * Static, so zoom, ISO and exposure values stored while no camera is open are shared by all
   * Preview instances and replayed by onCameraViewStarted.
   */
  private static int zoomValue;
  private static String isoValue;
  private static int exposureCompensation;
  private static org.opencv.core.c fpsCounter = new org.opencv.core.c();
  int frameCounter = 0;
  Handler handler = new PreviewHandler(this);
  Camera.AutoFocusCallback autoFocusCallback = new PreviewAutoFocusCallback(this);
  /**
   * Posted on handler to run 3000 ms later by enableCenterWeightedExposure and, in auto focus
   * mode, by enableDenoise.
   */
  Runnable focusRunnable = new AutoFocusRunnable(this);
  /**
   * 0 is idle. 1 decodes and reports every frame. 2 decodes until the first success, reports it
   * and returns to 0 (see onCameraFrame).
   */
  private int scanMode = 0;
  /**
   * 0 matches none of the mode constants, so replaying it in onCameraViewStarted changes neither
   * flash nor exposure.
   */
  private int flashMode = 0;
  private int sceneMode = 0;
  private IDecodeListener decodeListener;
  private DecoderManager decoder;
  private BeepPlayer feedback;
  private boolean autoExposureLock = false;
  private boolean frontImageFlip = false;
  /**
   * -1 means no range was chosen. setPreviewFpsRange skips non-positive bounds, so the replay does
   * nothing until both are set.
   */
  private int previewFpsMax = -1;
  private int previewFpsMin = -1;
  /**
   * Dimensions sent to the decoder with each frame; matToBytes overwrites them from the camera's
   * actual preview size.
   */
  private int imageWidth = LicenseConfig.previewWidth;
  private int imageHeight = LicenseConfig.previewHeight;
  /**
   * Requested preview size, replayed by onCameraViewStarted and used by fitToParent to scale the
   * view.
   */
  private int previewWidth = LicenseConfig.previewWidth;
  private int previewHeight = LicenseConfig.previewHeight;
  private String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
  private boolean beepEnabled = false;
  private boolean vibrationEnabled = false;
  /**
   * Negative means no manual focus; enableAutoHdr acts only on values of 0 or more.
   */
  private int manualFocusPosition = -1;
  /**
   * Set by oneShot so that the next idle frame is decoded and reported once, whatever the result.
   */
  private boolean oneShotPending = false;
  private Context context;


  public Preview(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Used for preferences, toasts and decoder lookup; connect replaces it with its own argument.
    this.context = context;
    try {
      System.loadLibrary("java_camera");
    } catch (Exception e) {
      Log.e("Preview", "libjava_camera.so not found");
    }
  }

  /**
   * 保存设置的分辨率到preference
   */
  private void saveResolution(String value) {
    // commit writes synchronously before the listener is told, so onSettingUpdateNotify can
    // already read the new "resolution" value.
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();

    editor.putString("resolution", value);
    editor.commit();

    if (decodeListener != null) {
      decodeListener.onSettingUpdateNotify();
    }
  }

  private void notifyDecodeResult(boolean result) {

    // Feedback plays only on success and receives the flags set by setBeep and setVibrate.
    if (result && feedback != null) {
      feedback.startBeep(beepEnabled, vibrationEnabled);
    }
    if (decodeListener != null) {
      // Both overloads are called, so a listener receives each result twice: first without, then
      // with the decoder's code data.
      decodeListener.onDecodeResult(result, decoder.getDecoderName(), decoder.getDecoderVersion());
      decodeListener
          .onDecodeResult(result, decoder.getDecoderName(), decoder.getCodeData(),
              decoder.getDecoderVersion());
    } else {
      LicenseConfig.logError("No listener to watch");
    }
  }

  private boolean decodeFrame(byte[] p_data) {
    boolean result = false;

    // Fetched lazily, because a frame may arrive before connect has stored a decoder.
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }

    if (decoder != null) {
      // The decoder reads the frame from a Bundle keyed "data", "width" and "height". Width and
      // height come from imageWidth and imageHeight, which matToBytes has just refreshed for this
      // same frame.
      Bundle data = new Bundle();
      data.putByteArray("data", p_data);
      data.putInt("width", imageWidth);
      data.putInt("height", imageHeight);
      result = decoder.decodeBundle(data);

      LicenseConfig.logError("Decode result " + result);

      if (LicenseConfig.isSaveFailImage() && (!result)) {//保存解码失败的数据
        String path = LicenseConfig.getFailImageDir();
        // Failed frames are named by millisecond timestamp, so names stay distinct unless two
        // failures fall in the same millisecond.
        String pictureName = System.currentTimeMillis() + ".bmp";
        LicenseConfig.saveBmp(p_data, imageWidth, imageHeight, path, pictureName);
      }
    } else {
      LicenseConfig.logError("No decoder to run");
    }
    return result;
  }

  private byte[] matToBytes(Mat p_mat) {
    // The preview size is read on every frame, so the buffer and imageWidth/imageHeight follow any
    // size change; 1280x720 gives a 921600-byte array.
    Camera.Size resolution = camera.getParameters().getPreviewSize();
    byte[] data = new byte[resolution.width * resolution.height];
    imageWidth = resolution.width;
    imageHeight = resolution.height;

    // Same condition that onCameraFrame checks before the Core.a call on the displayed frame.
    if (frontImageFlip && cameraId == 98) {
      Core.a(p_mat, p_mat, 1);
    }

    p_mat.b(0, 0, data);
    return data;
  }

  /**
   * Scales the preview to the largest size that fits the parent while keeping its ratio, swapping
   * sides at a rotation of 90 or 270. Example: parent 1080x1800, preview 1280x720, rotation 90.
   * Then ws = 1080/720 = 1.5 and hs = 1800/1280 = 1.40625; the smaller scale wins, giving
   * 1012x1800.
   */
  private void fitToParent(int mPreviewWidth, int mPreivewHeight) {
    /**设置比例*/
    int width = ((ViewGroup) getParent()).getWidth();
    int height = ((ViewGroup) getParent()).getHeight();
    int pw = 0, ph = 0;

    // A parent without a positive size gives no ratio to scale by, so the raw preview size is
    // used.
    if (width <= 0 || height <= 0) {//viewGroup's parameter invalid
      ph = mPreivewHeight;
      pw = mPreviewWidth;
      setViewSize(pw, ph);
      return;
    }

    LicenseConfig
        .logDebug("viewgroup : " + width + "X" + height + ";Preview :" + mPreviewWidth + "X"
            + mPreivewHeight
            + ";mAngle :" + displayRotation);
    if (displayRotation % 180 == 90) {// rotated: preview width and height swap
      float ws = width * 1.0F / mPreivewHeight;
      float hs = height * 1.0F / mPreviewWidth;
      float scale = ws > hs ? hs : ws;
      pw = (int) (mPreivewHeight * scale);
      ph = (int) (mPreviewWidth * scale);
    } else {
      float ws = width * 1.0F / mPreviewWidth;
      float hs = height * 1.0F / mPreivewHeight;
      float scale = ws > hs ? hs : ws;
      ph = (int) (mPreivewHeight * scale);
      pw = (int) (mPreviewWidth * scale);
    }
    setViewSize(pw, ph);
  }

  private void setViewSize(int width, int height) {
    // A RelativeLayout parent gets new params that also center the view in it.
    if (getParent() instanceof RelativeLayout) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      setLayoutParams(lp);
    } else {
      // other parents: only resize the existing layout params
      getLayoutParams().width = width;
      getLayoutParams().height = height;
    }
  }

  /**
   * Called after setFocusMode applies a mode. Removing first clears any pending copy, including
   * one posted by connect, before a new one is scheduled 3000 ms out.
   */
  private void enableDenoise() {
    // in auto focus mode, re-schedule the periodic focus task; otherwise cancel it
    if (Camera.Parameters.FOCUS_MODE_AUTO.equalsIgnoreCase(focusMode)) {
      if (handler != null && focusRunnable != null) {
        handler.removeCallbacks(focusRunnable);
      }
      handler.postDelayed(focusRunnable, 3000L);
    } else if (handler != null && focusRunnable != null) {
      handler.removeCallbacks(focusRunnable);
    }
  }

  private void enableCenterWeightedExposure() {
    // Posts without removing earlier copies; a later successful setFocusMode reschedules or
    // cancels the task through enableDenoise.
    handler.postDelayed(focusRunnable, 3000L);
  }

  /**
   * Switches the camera to the "manual" focus mode at manualFocusPosition. Without a camera or a
   * non-negative position it changes nothing and returns false. Runs from setAFsolution and again
   * after setup in onCameraViewStarted.
   */
  private boolean enableAutoHdr() {
    boolean result = false;
    if ((camera != null) && (manualFocusPosition >= 0)) {
      Camera.Parameters params = camera.getParameters();
      params.setFocusMode(FOCUS_MODE_MANUAL_POSITION);
      params.set(KEY_MANUAL_FOCUS_TYPE, 0);
      params.set(KEY_MANUAL_FOCUS_POSITION, manualFocusPosition);
      camera.setParameters(params);
      result = true;

      LicenseConfig.logDebug("setAFsolution " + manualFocusPosition);
      return result;
    }
    LicenseConfig.logDebug("setAFsolution " + result + "!");
    return result;
  }

  @Override
  protected void setupPreview() {
    // onCameraViewStarted calls super.setupPreview directly under its own camera check, so this
    // toast path applies only to other callers.
    if (camera != null) {
      super.setupPreview();
    } else {
      Toast.makeText(context, "Please connect camera before start preview", Toast.LENGTH_SHORT)
          .show();
    }
  }

  public void cancleSingleShot() {
    // Returns to idle; onCameraFrame calls this after the first success in mode 2.
    scanMode = 0;
    LicenseConfig.logError("cancle single success shot");
  }

  public void clearDecodeListener() {
    decodeListener = null;
  }

  public void connect(Context c) {
    // Stored first, because the decoder and feedback lookups below use this.context.
    this.context = c;
    fpsCounter.a();
    decoder = DecoderManager.getInstance(this.context);
    feedback = BeepPlayer.getInstance(this.context);
    enableView();
    enableCenterWeightedExposure();
  }

  public void disconnect() {
    // The decoder is kept, so a later connect or option setter can reuse it.
    disableView();
    if (feedback != null) {
      feedback.stop();
    }
  }

  /**
   * False both without a camera and when the camera cannot lock exposure.
   */
  public boolean getAutoExposureLock() {
    boolean result = false;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      if (param.isAutoExposureLockSupported()) {
        result = param.getAutoExposureLock();
      }
    }
    return result;
  }

  public Camera.Parameters getCameraParameters() {
    Camera.Parameters params = null;
    if (camera != null) {
      params = camera.getParameters();
    }

    return params;
  }

  public String getCurrentFocusMode() {
    return focusMode;
  }

  public Camera.Size getCurrentImageResolution() {
    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
      return null;
    }

    return camera.getParameters().getPreviewSize();
  }

  public int getDisplayRotation() {
    return this.displayRotation;
  }

  public int getFPS() {
    return fpsCounter.c();
  }

  public int getFlashMode() {
    return flashMode;
  }

  public int getMaxZoom() {
    if (camera != null) {
      return camera.getParameters().getMaxZoom();
    } else {
      return 0;
    }
  }

  public int getOpenCameraID() {
    return cameraId;
  }

  /**
   * Fills the caller's array from the camera. Without a camera the array is left untouched; an
   * exception is printed rather than thrown.
   */
  public void getPreviewFpsRange(int[] range) {
    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
    } else {
      try {
        camera.getParameters().getPreviewFpsRange(range);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public int getSceneMode() {
    return sceneMode;
  }

  /**
   * With a camera, a two-element array receives the minimum and maximum compensation and true is
   * returned; without one the result is false.
   */
  public boolean getSupportExposureCompensation(int[] range) {
    boolean result = false;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      int epMax = param.getMaxExposureCompensation();
      int epMin = param.getMinExposureCompensation();
      if (range == null || range.length != 2) {
        range = new int[]{epMin, epMax};
      } else {
        range[0] = epMin;
        range[1] = epMax;
      }
      result = true;
    }
    return result;
  }

  /**
   * Splits the "iso-values" parameter on commas; null when there is no camera or the value is
   * empty.
   */
  public String[] getSupportISOValue() {
    String[] result = null;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      String isos = param.get("iso-values");
      if (!TextUtils.isEmpty(isos)) {
        String[] isoss = isos.split(",");
        if (isoss != null && isoss.length > 0) {
          result = isoss;
        }
      }
    }
    return result;
  }

  public List getSupportedFlashMode() {
    if (camera == null) {
      return null;
    } else {
      return camera.getParameters().getSupportedFlashModes();
    }
  }

  public List getSupportedFocusMode() {
    if (camera == null) {
      return null;
    } else {
      return camera.getParameters().getSupportedFocusModes();
    }
  }

  public List getSupportedPreviewFpsRange() {
    List result = null;

    if (camera != null) {
      result = camera.getParameters().getSupportedPreviewFpsRange();
    }
    return result;
  }

  /**
   * Entries look like "1280X720", the same uppercase-X form that setPreviewSize(String) parses.
   */
  public String[] getSupportedPreviewSizes() {
    String[] result = null;

    if (camera != null) {
      List<Camera.Size> temp = camera.getParameters().getSupportedPreviewSizes();
      result = new String[temp.size()];
      for (int i = 0; i < temp.size(); i++) {
        result[i] = temp.get(i).width + "X" + temp.get(i).height;
      }
    }

    return result;
  }

  /**
   * Drops sizes above LicenseConfig's capture bounds in either dimension. The i-- after a removal
   * rechecks the element that shifted into slot i.
   */
  public List getSupportedResolution() {
    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
      return null;
    } else {
      List<Camera.Size> ppmList = camera.getParameters().getSupportedPreviewSizes();

      for (int i = 0; i < ppmList.size(); i++) {
        if (ppmList.get(i).width > LicenseConfig.captureWidth
            || ppmList.get(i).height > LicenseConfig.captureHeight) {
          ppmList.remove(i);
          i--;
        }
      }
      return ppmList;
    }
  }

  public boolean isBeepEnabled() {
    return beepEnabled;
  }

  /**
   * False without a camera, even for indices that isCurrentFrontCamera answers without one.
   */
  public boolean isCurrentBackCamera() {
    boolean result = false;
    if (camera != null) {
      result = !isCurrentFrontCamera();
    }
    return result;
  }

  public boolean isCurrentFrontCamera() {
    // Indices 1, 2, 98 and 99 are answered without querying the camera. Any other index counts as
    // front unless the camera info reports back-facing.
    if (cameraId == 1 || cameraId == 98) {
      return true;
    } else if (cameraId == 2 || cameraId == 99) {
      return false;
    }

    if (camera == null) {
      return false;
    } else {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);

      return info.facing != Camera.CameraInfo.CAMERA_FACING_BACK;
    }
  }

  /**
   * Only torch counts as on; a camera put in FLASH_MODE_ON by setFlashMode reports false.
   */
  public boolean isFlashOn() {
    boolean result = false;

    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
    } else {
      try {
        String flash = camera.getParameters().getFlashMode();
        if (android.hardware.Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
          result = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * True in scan modes 1 and 2; a pending oneShot alone does not count.
   */
  public boolean isScanning() {
    return scanMode > 0;
  }

  public boolean isSupportFixedFocus() {
    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
      return false;
    } else {
      List<String> modes = camera.getParameters().getSupportedFocusModes();
      return (null != modes && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED));
    }
  }

  /**
   * Needs an open camera even though it only counts the device's cameras.
   */
  public boolean isSupportFrontCamera() {
    if (camera != null) {
      return (Camera.getNumberOfCameras() >= 2);
    } else {
      return false;
    }
  }

  public boolean isUseDefautSurface() {
    return this.defaultSurface;
  }

  public boolean isVibrationEnabled() {
    return vibrationEnabled;
  }

  /**
   * Runs once per preview frame. Mode 1 (startScanning) decodes and reports every frame, success
   * or not. Mode 2 (singleShot) decodes each frame but reports only the first success, then drops
   * to idle. When idle, a pending oneShot decodes and reports exactly one frame and clears itself.
   * The returned mat is the frame OpenCV displays.
   */
  @Override
  public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
    if (scanMode == SINGLE) {
      boolean result = decodeFrame(matToBytes(inputFrame.a()));
      notifyDecodeResult(result);
    } else if (scanMode == CONTINUE) {
      boolean result = decodeFrame(matToBytes(inputFrame.a()));
      if (result) {
        notifyDecodeResult(result);
        cancleSingleShot();
      }
    } else if (oneShotPending) {
      boolean result = decodeFrame(matToBytes(inputFrame.a()));
      notifyDecodeResult(result);
      oneShotPending = false;
    }

    fpsCounter.b();
    if (frontImageFlip && cameraId == 98) {
      Core.a(inputFrame.b(), inputFrame.b(), 1);
    }
    return inputFrame.b();
  }

  /**
   * Replays the stored camera settings onto the newly opened camera. setImageResolution and
   * setPreviewSize both set the preview size, so when both sizes are supported the later
   * setPreviewSize wins. Manual focus is applied after super.setupPreview. The view is fitted to
   * its parent only when autoOrientation is off.
   */
  @Override
  public void onCameraViewStarted(int width, int height) {
    LicenseConfig.logDebug("Camera View Started");

    if (camera != null) {
      // loop camera attributes
      setFocusMode(this.focusMode);
      setImageResolution(imageWidth, imageHeight);
      setAutoExposureLock(autoExposureLock);
      setPreviewSize(previewWidth, previewHeight);
      setSceneMode(this.sceneMode);
      setFlashMode(this.flashMode);
      setISOValue(isoValue);
      setExposureCompensation(exposureCompensation);
      setZoomValue(zoomValue);
      setPreviewFpsRange(previewFpsMin, previewFpsMax);

      super.setupPreview();

      enableAutoHdr();

      if (!autoOrientation) {
        fitToParent(previewWidth, previewHeight);
      }
    }
  }

  @Override
  public void onCameraViewStopped() {
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
  }

  public void oneShot() {
    // Clearing the scan mode lets the idle branch of onCameraFrame handle the pending frame.
    scanMode = 0;
    oneShotPending = true;
    LicenseConfig.logError("one shot");
  }

  public boolean setAFsolution(int pos) {
    // Stored first, so a position set without a camera is applied when onCameraViewStarted runs
    // enableAutoHdr.
    this.manualFocusPosition = pos;
    return enableAutoHdr();
  }

  /**
   * Without a camera the flag is only stored for replay and false is returned. With a camera that
   * cannot lock exposure, the stored flag stays as it was.
   */
  public boolean setAutoExposureLock(boolean autoLock) {
    boolean result = false;
    if (camera == null) {
      this.autoExposureLock = autoLock;
    } else {
      Camera.Parameters param = camera.getParameters();
      if (param.isAutoExposureLockSupported()) {
        param.setAutoExposureLock(autoLock);
        camera.setParameters(param);
        this.autoExposureLock = autoLock;
        result = true;
      }
    }
    return result;
  }

  public void setBackCamera() {
    // Index 99 is the one isCurrentFrontCamera reports as back. The view is disabled and
    // re-enabled around the change so it applies on restart.
    disableView();
    setCameraIndex(99);
    enableView();
  }

  public void setBeep(boolean beep) {
    beepEnabled = beep;
  }

  /**
   * Writes the given parameter set as is; false only when no camera is open.
   */
  public boolean setCameraParameters(Camera.Parameters params) {
    boolean result = false;
    if (camera != null) {
      camera.setParameters(params);
      result = true;
    }
    return result;
  }

  public void setDecodeListener(IDecodeListener listener) {
    this.decodeListener = listener;
    // Besides storing the listener, this registers the view as its own frame callback, which
    // routes frames to onCameraFrame and onCameraViewStarted.
    setCvCameraViewListener(this);
  }

  /**
   * Only stores the angle that fitToParent reads; the camera is not reconfigured, and the result
   * is always true.
   */
  public boolean setDisplayRotation(int angle) {
    this.displayRotation = angle;
    return true;
  }

  /**
   * Like the other decoder option setters below, fetches the decoder lazily and does nothing if
   * none is available.
   */
  public void setEnhancedMode(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setSeptenaryOption(enable);
    }
  }

  /**
   * Accepts values inside the camera's inclusive range: with -12 to 12, 5 is applied and 13
   * rejected. Only a call without a camera stores the value for replay, and unboxing makes a null
   * argument throw NullPointerException.
   */
  public boolean setExposureCompensation(Integer exposure) {
    boolean result = false;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      int minValue = param.getMinExposureCompensation();
      int maxValue = param.getMaxExposureCompensation();
      LicenseConfig.logDebug("ec is " + minValue + "," + maxValue + ";set " + exposure);
      if ((exposure.intValue() >= minValue) && (exposure.intValue() <= maxValue)) {
        param.setExposureCompensation(exposure.intValue());
        camera.setParameters(param);
        result = true;
      } else {
        result = false;
      }
    } else {
      LicenseConfig.logError("Camera is invalid!!!");
      exposureCompensation = exposure.intValue();
      result = false;
    }

    return result;
  }

  public void setFlashMode(int mode) {
    // Stored before the camera check so onCameraViewStarted can replay it.
    flashMode = mode;
    if (camera == null) {
      LicenseConfig.logDebug("Camera is invalid!!!");
      return;
    }
    try {
      Camera.Parameters param = camera.getParameters();
      List<String> flashModes = param.getSupportedFlashModes();

      if (flashModes == null) {
        return;
      } else if (mode == FLASH_MODE_ON
          && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      } else if (mode == FLASH_MODE_OFF
          && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      } else if (mode == FLASH_MODE_ON
          && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
      }

      LicenseConfig.logError("set flash mode " + mode);
      camera.setParameters(param);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The stored mode changes only when there is no camera or the camera supports the mode, so an
   * unsupported request keeps the previous mode for replay.
   */
  public boolean setFocusMode(String mode) {
    if (camera == null) {
      LicenseConfig.logError("Camera is invalid!!!");
      focusMode = mode;
      return false;
    }

    try {
      Camera.Parameters param = camera.getParameters();
      List<String> focusModes = param.getSupportedFocusModes();
      LicenseConfig.logError("support focus mode " + focusModes);
      if (focusModes != null && focusModes.contains(mode)) {
        param.setFocusMode(mode);
        camera.setParameters(param);
        focusMode = mode;
        LicenseConfig.logError("set focus mode " + focusMode);
        enableDenoise();
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void setFrontCamera() {
    disableView();
    setCameraIndex(98);
    enableView();
  }

  public void setFrontImageFlip(boolean flipFront) {
    this.frontImageFlip = flipFront;
  }

  public boolean setISOValue(String iso) {
    boolean result = false;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      String isos = param.get("iso-values");
      // contains is a substring test on the whole list string, so a value such as "100" passes if
      // any listed entry includes it. Only a call without a camera stores the value.
      if (!TextUtils.isEmpty(isos) && !TextUtils.isEmpty(iso) && isos.contains(iso)) {
        param.set("iso", iso);
        camera.setParameters(param);
        result = true;
      }
    } else {
      LicenseConfig.logError("Camera is invalid!!!");
      isoValue = iso;
    }
    return result;
  }

  /**
   * 设置图片预览的分辨率
   *
   * @param resolutionWidth  宽
   * @param resolutionHeight 高
   * @return 是否设置成功，true表示成功，false表示失败
   */
  @Deprecated
  public boolean setImageResolution(int resolutionWidth, int resolutionHeight) {
    // Without a camera the size is kept for replay. A size above the capture bounds, an
    // unsupported size or an exception resets the image size to LicenseConfig's preview size. The
    // last two cases also save "1" as the resolution preference, which notifies the listener.
    boolean result = false;
    try {
      if (camera == null) {
        imageWidth = resolutionWidth;
        imageHeight = resolutionHeight;
        LicenseConfig.logError("Camera is invalid!!!");
        result = false;
      } else if (resolutionWidth > LicenseConfig.captureWidth
          || resolutionHeight > LicenseConfig.captureHeight) {
        LicenseConfig.logError("Image Size not supported");
        imageWidth = LicenseConfig.previewWidth;
        imageHeight = LicenseConfig.previewHeight;
        result = false;
      } else {
        Camera.Parameters param = camera.getParameters();
        List<Camera.Size> resList = param.getSupportedPreviewSizes();
        // camera.new Size builds an inner Camera.Size whose equals compares width and height, so
        // contains matches by value.
        Camera.Size resolution = camera.new Size(resolutionWidth, resolutionHeight);
        if (resList != null && resList.contains(resolution)) {
          imageWidth = resolutionWidth;
          imageHeight = resolutionHeight;
          param.setPreviewSize(resolutionWidth, resolutionHeight);
          camera.setParameters(param);
          LicenseConfig.logError(
              "Set image resolution to " + resolutionWidth + " x " + resolutionHeight);
          result = true;
        } else {
          imageWidth = LicenseConfig.previewWidth;
          imageHeight = LicenseConfig.previewHeight;
          param.setPreviewSize(resolutionWidth, resolutionHeight);
          camera.setParameters(param);
          saveResolution("1");
          result = false;
        }
      }
    } catch (Exception e) {
      imageWidth = LicenseConfig.previewWidth;
      imageHeight = LicenseConfig.previewHeight;
      saveResolution("1");
      result = false;
    }

    return result;
  }

  public void setInverseColorBar(boolean inverse) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setQuinaryOption(inverse);
    }
  }

  public boolean setOpenCameraID(int id) {
    // Only -1, 98 and 99 are accepted; any other id returns false without touching the camera.
    if (id == -1 || id == 98 || id == 99) {
      disableView();
      setCameraIndex(id);
      enableView();
    } else {
      LicenseConfig.logError("Camera ID not support: " + id);
      return false;
    }
    return true;
  }

  public boolean setPreviewFpsRange(int min, int max) {
    boolean result = false;
    // Both bounds are stored even when rejected. Android expects values scaled by 1000, e.g. 15000
    // and 30000 for 15–30 fps. A non-positive bound, including the default -1, skips the camera.
    previewFpsMin = min;
    previewFpsMax = max;

    if (previewFpsMin <= 0 || previewFpsMax <= 0) {
      result = false;
    } else if (null != camera) {
      Camera.Parameters p = camera.getParameters();
      p.setPreviewFpsRange(min, max);
      camera.setParameters(p);
      result = true;
    }

    return result;
  }

  public void setPreviewFullScreen(boolean fullscreen) {
    // When false, onCameraViewStarted sizes the view to its parent through fitToParent.
    this.autoOrientation = fullscreen;
  }

  public boolean setPreviewSize(int width, int height) {
    boolean result = false;
    // Stored first, so onCameraViewStarted replays the size and fitToParent scales from it even
    // when the camera rejects it now.
    previewWidth = width;
    previewHeight = height;

    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      List<Camera.Size> previewList = param.getSupportedPreviewSizes();
      Camera.Size size = camera.new Size(width, height);
      if (previewList.contains(size)) {
        param.setPreviewSize(width, height);
        camera.setParameters(param);
        result = true;
      }
    }
    return result;
  }

  public boolean setPreviewSize(String resolution) {
    boolean result = false;
    String[] vals = null;
    int width = 640;
    int height = 480;

    // "1280X720" yields 1280 and 720. A null, empty or string that does not split into exactly two
    // parts on an uppercase X keeps 640x480. Non-numeric parts make Integer.parseInt throw.
    if (!TextUtils.isEmpty(resolution) && ((vals = resolution.split("X")) != null) && vals.length
        == 2) {
      width = Integer.parseInt(vals[0]);
      height = Integer.parseInt(vals[1]);
    }
    previewWidth = width;
    previewHeight = height;

    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      List<Camera.Size> previewList = param.getSupportedPreviewSizes();
      Camera.Size size = camera.new Size(width, height);
      if (previewList.contains(size)) {
        param.setPreviewSize(width, height);
        camera.setParameters(param);
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }

  public void setRotateDecodeMode(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setSenaryOption(enable);
    }
  }

  public boolean setSceneMode(int mode) {
    if (camera == null) {
      LicenseConfig.logError("Camera is invalid!!!");
      sceneMode = mode;
      return false;
    }
    try {
      Camera.Parameters param = camera.getParameters();
      // Auto resets compensation to 0. Inside uses a third of the max and outside a third of the
      // min, truncated toward zero: 12 gives 4 and -12 gives -4. Any other mode writes the
      // parameters unchanged but is still recorded.
      if (mode == SCENE_MODE_AUTO) {
        param.setExposureCompensation(0);
      } else if (mode == SCENE_MODE_INSIDE) {
        int maxEC = param.getMaxExposureCompensation();
        LicenseConfig.logDebug("max exposure " + maxEC);
        maxEC = maxEC / 3;
        param.setExposureCompensation(maxEC);
      } else if (mode == SCENE_MODE_OUTSIDE) {
        int minEC = param.getMinExposureCompensation();
        LicenseConfig.logDebug("min exposure " + minEC);
        minEC = minEC / 3;
        param.setExposureCompensation(minEC);
      }
      camera.setParameters(param);
      sceneMode = mode;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public void setUseDefaultOrientation(boolean turnOn) {
    this.useRawOrientation = turnOn;
  }

  public void setVibrate(boolean vibrate) {
    vibrationEnabled = vibrate;
  }

  public boolean setZoomValue(int zoom) {
    boolean result = false;
    // Stored before the camera check, so a zoom rejected now is still replayed. It is applied only
    // when zoom is supported and not above getMaxZoom.
    zoomValue = zoom;
    if (camera != null) {
      Camera.Parameters param = camera.getParameters();
      int maxZoom = param.getMaxZoom();
      if (param.isZoomSupported() && (zoom <= maxZoom)) {
        result = true;
        LicenseConfig.logDebug("set zoom");
        param.setZoom(zoom);
        camera.setParameters(param);
      }
    }
    if (!result) {
      LicenseConfig.logDebug("set zoom false");
    }
    return result;
  }

  public void showCodabarPre(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setPrimaryOption(enable);
    }
  }

  public void showCode11Pre(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setTertiaryOption(enable);
    }
  }

  public void showCode39Pre(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setQuaternaryOption(enable);
    }
  }

  public void showMSIPre(boolean enable) {
    if (decoder == null) {
      decoder = DecoderManager.getInstance(context);
    }
    if (decoder != null) {
      decoder.setSecondaryOption(enable);
    }
  }

  public void singleShot() {
    // Mode 2: onCameraFrame decodes until one frame succeeds, reports it and returns to idle.
    scanMode = SCAN_MODE_CONTINUE;
    LicenseConfig.logError("single success shot");
  }

  public void startScanning() {
    // Mode 1: every frame is decoded and every result reported until stopScanning or another mode
    // call.
    scanMode = SCAN_MODE_SINGEL;
    LicenseConfig.logError("continue shoot start");
  }

  public void stopScanning() {
    scanMode = 0;
    LicenseConfig.logError("continue shoot stop");
  }

  public void useDefaultSurface(boolean turnOn) {
    this.defaultSurface = turnOn;
  }
}

/*
 * Full-screen scanning screen. It prepares the shared CameraManager with a ZXing format list once
 * the preview TextureView has a surface and opens the camera once CAMERA permission is granted. It
 * then waits for a QR_SCANNED event from HardwareObservable and returns that event's text to the
 * caller under SCAN_DATA with RESULT_OK. onStart subscribes to HardwareObservable, and onStop
 * unsubscribes and pauses the camera, so scans reach it only between those calls. Touch input
 * drives pinch zoom and tap-to-focus, a button toggles the torch, and failures open a modal error
 * dialog that also switches the AbstractPosDriver lights.
 */
package com.vallanor.Gui.Common.NewQrScanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vallanor.Backend.Hardware.AbstractPosDriver;
import com.vallanor.Backend.Hardware.BeepManager;
import com.vallanor.Backend.Hardware.Camera2.CameraManager;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NewCameraActivity extends AppCompatActivity implements Observer,
        TextureView.SurfaceTextureListener {

    private TextureView _textureView;
    private ViewFinderView _viewFinderView;
    private CameraManager _cameraManager;
    /**
     * True while the torch is on; both the button icon and the action of the next click follow it.
     */
    private boolean _ambientLightOn = false;
    private BeepManager _beepManager;
    private ImageButton _flashBtn;
    /**
     * Distance between the first two pointers at the previous multi-touch event. A value of 0
     * means there is no earlier reading, so the first event of a pinch only records a distance and
     * does not zoom.
     */
    protected float _fingerSpacing = 0;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 7;

    /**
     * Extra key under which the scanned text is returned in the result Intent.
     */
    public static final String SCAN_DATA = "scanData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the display on while the scanner is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.preview_camera2_layout);

        // Copies the current window attributes and changes only width and height to MATCH_PARENT,
        // so the window fills the screen while every other attribute stays as it was.
        WindowManager.LayoutParams newWindowSize = new WindowManager.LayoutParams();
        newWindowSize.copyFrom(getWindow().getAttributes());
        newWindowSize.width = WindowManager.LayoutParams.MATCH_PARENT;
        newWindowSize.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(newWindowSize);

        _textureView = findViewById(R.id.preview_view);
        _viewFinderView = findViewById(R.id.viewfinder_view);
        // Both are shared instances taken from getInstance, not created per activity.
        _cameraManager = CameraManager.getInstance();
        _beepManager = BeepManager.getInstance();

        _flashBtn = findViewById(R.id.btn_flash_light);
        // The icon shows what a tap will do: flash_on while the torch is off, swapped to flash_off
        // by openFlash.
        _flashBtn.setBackgroundResource(R.drawable.flash_on);

        _flashBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles on the tracked flag rather than asking the camera for its torch state.
                if (_ambientLightOn) {
                    closeFlash();
                } else {
                    openFlash();
                }
            }
        });
    }

    /**
     * Builds the ZXing hint map passed to CameraManager.init. It limits decoding to twelve
     * formats: six in the UPC/EAN/RSS group, five other 1D codes, and QR_CODE.
     */
    private Map<DecodeHintType, Object> getScanningTargetFormat() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
                DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = EnumSet
                .noneOf(BarcodeFormat.class);

        decodeFormats.addAll(EnumSet.of(BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        return hints;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // Runs once the preview surface exists. init needs that surface and setupCamera needs the
        // view size, so both must come before openCamera; a failure in any of the three steps
        // shows the error dialog.
        try {
            _cameraManager.init(_textureView.getSurfaceTexture(),
                    getScanningTargetFormat());
            _cameraManager.setupCamera(width, height);
            openCamera();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            final int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribes first so no QR_SCANNED event reaches a stopped screen, then pauses the
        // camera.
        HardwareObservable.getInstance().deleteObserver(this);
        _cameraManager.pauseCamera();
    }

    @Override
    public void onStart() {
        // Pairs with the removal in onStop, so each start registers this activity once.
        HardwareObservable.getInstance().addObserver(this);
        super.onStart();

        _viewFinderView.setCameraManager(_cameraManager);
        // The listener is attached only while no surface exists yet. When a surface already
        // exists, init and setupCamera are not rerun, and only the openCamera call below runs.
        if (!_textureView.isAvailable()) {
            _textureView.setSurfaceTextureListener(this);
        }

        // On a first start with permission already granted, openCamera is reached both here and
        // later from onSurfaceTextureAvailable.
        if (checkAndRequestPermissions()) {
            openCamera();
        }
    }

    /**
     * Requests CAMERA if it is missing, then returns the current grant state. The request is
     * asynchronous, so this is false right after asking, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded
                            .size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and rechecks CAMERA directly. If granted, it opens
        // the camera; if refused, it finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    public void openCamera() {
        try {
            _cameraManager.openCamera();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void update(final Observable observable, final Object arg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only QR_SCANNED events from HardwareObservable are acted on, and such an event's
                // source is read as the ZXing Result holding the text.
                if (observable instanceof HardwareObservable) {
                    HardwareEvent hardwareEvent = (HardwareEvent) arg;
                    if (((HardwareEventEnum) hardwareEvent.getEventEnum())
                            .equals(HardwareEventEnum.QR_SCANNED)) {
                        final Result result = (Result) hardwareEvent
                                .getSource();
                        _beepManager.playBeepSound();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(SCAN_DATA, result.getText());
                        // Only this path sets RESULT_OK; finish then ends the scan.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });
    }

    private void openFlash() {
        // The flag is set first because setTorch receives it as the wanted torch state.
        this._ambientLightOn = true;
        _flashBtn.setBackgroundResource(R.drawable.flash_off);
        try {
            _cameraManager.setTorch(_ambientLightOn);
        } catch (CameraAccessException e) {
            handleException(e);
        }
    }

    public void handleException(final Exception ex) {
        // The dialog is built on the UI thread, so callers on other threads can use this method.
        // An EPayAppException shows only its message; any other exception shows its full stack
        // trace, which is also passed to ApplicationUtil.writeException.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomPopupDialog alertDialog = new CustomPopupDialog(
                        NewCameraActivity.this,
                        CustomDialogTypeEnum.ERROR_DIALOG);
                alertDialog.setTitle(getResources().getString(R.string.res_error));
                // Not cancelable, so back presses and outside taps do not close it; only OK does.
                alertDialog.setCancelable(false);
                String errorContent = "";
                if (ex instanceof EPayAppException) {
                    errorContent = ex.getMessage();
                    alertDialog.setContent(errorContent);
                } else {
                    StringWriter writer = new StringWriter();
                    // Autoflush is on, so the printed trace is in the buffer when it is read
                    // below.
                    PrintWriter printWriter = new PrintWriter(writer, true);
                    ex.printStackTrace(printWriter);
                    errorContent = writer.getBuffer().toString();
                    alertDialog.setContent(errorContent);
                    ApplicationUtil.writeException(errorContent);
                }
                alertDialog.setConfirmButtonText(getResources().getString(R.string.res_ok));
                alertDialog.setupOkEventHandler(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Restores the standby light that setErrorLight replaced when the dialog
                        // opened.
                        AbstractPosDriver.getInstance().setStandbyLight();
                        alertDialog.dismiss();
                    }
                });
                // The error light goes on before the dialog shows and stays on until OK is
                // pressed.
                AbstractPosDriver.getInstance().setErrorLight();
                alertDialog.show();
            }
        });
    }

    private void closeFlash() {
        // Mirrors openFlash: the flag is cleared first, the icon returns to flash_on, and the
        // torch is switched off.
        this._ambientLightOn = false;
        _flashBtn.setBackgroundResource(R.drawable.flash_on);

        try {
            _cameraManager.setTorch(_ambientLightOn);
        } catch (CameraAccessException e) {
            handleException(e);
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    private float getFingerSpacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1. For example, (100,200) and (400,600) give
        // dx -300 and dy -400, so the spacing is 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // Two or more pointers form a pinch, and each event moves the zoom by a fixed 0.4 step: up
        // when the spacing grew or stayed equal, down when it shrank. For example, a previous
        // spacing of 500 and a current one of 480 pass -0.4 to setCurrentZoom. The event is
        // consumed either way.
        if (event.getPointerCount() > 1) {
            try {
                float currentFingerSpacing = getFingerSpacing(event);
                float delta = 0.4f;
                if (_fingerSpacing != 0) {
                    if (currentFingerSpacing < _fingerSpacing) {
                        delta = -0.4f;
                    }
                    _cameraManager.setCurrentZoom(delta);
                }
                _fingerSpacing = currentFingerSpacing;
            } catch (Exception e) {
                handleException(e);
            }
            return true;
        }
        // A single pointer ends any pinch, so the next pinch starts without a previous spacing.
        _fingerSpacing = 0;
        if (action == MotionEvent.ACTION_DOWN) {
            // The platform camera2 CameraManager is named in full because the app's own
            // CameraManager is imported under that simple name.
            android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager) ApplicationUtil.getCommonContext()
                    .getSystemService(Context.CAMERA_SERVICE);
            try {
                int height = getWindow().getDecorView().getHeight();
                int width = getWindow().getDecorView().getWidth();
                CameraCharacteristics characteristics = manager
                        .getCameraCharacteristics(_cameraManager
                                .getActiveCameraId());
                Rect activeArray = characteristics
                        .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // Screen axes are swapped onto the sensor: screen x scales the active array height
                // and screen y scales its width. For example, a 1080 by 1920 decor view, a touch
                // at (540, 960) and a 4000 by 3000 array give realY 1500 and realX 2000.
                int realY = (int) (((event.getX() / (float) width)) * (float) activeArray
                        .height());
                int realX = (int) (((event.getY() / (float) height)) * (float) activeArray
                        .width());
                // Builds a 300 by 300 metering box around the point, with left and top clamped at
                // 0. In the example above it starts at (1850, 1350), and its weight is 999, one
                // below METERING_WEIGHT_MAX.
                int delta = 150;
                MeteringRectangle meteringRectangle = new MeteringRectangle(
                        Math.max(realX - delta, 0), Math.max(realY - delta, 0),
                        delta * 2, delta * 2, MeteringRectangle.METERING_WEIGHT_MAX - 1);
                _cameraManager.performAutoFocus(meteringRectangle);

            } catch (CameraAccessException ignored) {
            }
            // ACTION_DOWN is consumed whether or not focusing went through.
            return true;
        }
        // Other single-pointer actions are left unconsumed.
        return false;
    }
}

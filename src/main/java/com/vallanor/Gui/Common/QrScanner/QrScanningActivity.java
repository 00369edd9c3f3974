/*
 * Shows a full-screen camera preview with a viewfinder overlay and returns the first decoded scan
 * to the caller. The legacy camera is opened by initCamera only once a preview surface exists and
 * the camera permission is granted; onResume, surfaceCreated and onRequestPermissionsResult each
 * try it, and _hasSurface tells them which of these can go ahead. Scan results reach update() as
 * QR_SCANNED events from the shared HardwareObservable, which this activity observes only between
 * onResume and onPause. onPause stops the preview and closes the driver. Any failure goes to
 * handleException, which shows an error dialog and drives the POS error light.
 */
package com.vallanor.Gui.Common.QrScanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vallanor.Backend.Hardware.AbstractPosDriver;
import com.vallanor.Backend.Hardware.BeepManager;
import com.vallanor.Backend.Hardware.Camera.CameraManager;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Gui.Common.NewQrScanner.ViewFinderView;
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
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Full-screen barcode and QR scanner on the legacy android.hardware.Camera API, for devices where
 * the camera2 scanner (NewCameraActivity) is not supported. It returns the decoded text to the
 * caller under SCAN_DATA with RESULT_OK.
 */
public class QrScanningActivity extends AppCompatActivity implements Observer,
        SurfaceHolder.Callback {

    private SurfaceView _surfaceView;
    private ViewFinderView _viewFinderView;
    private CameraManager _cameraManager;
    private BeepManager _beepManager;
    private ImageButton _flashBtn;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
     * camera at once or waits for surfaceCreated, and whether onPause must remove the surface
     * callback.
     */
    private boolean _hasSurface = false;
    /**
     * Torch state as last set through setFlash. It changes only after setTorch succeeds, and it is
     * reset to off on each resume.
     */
    private boolean _ambientLightOn = false;
    /**
     * onRequestPermissionsResult does not compare this code; it reads the permission state again
     * instead.
     */
    private static final int REQUEST_ID_CAMERA_PERMISSION = 8;

    public static final String SCAN_DATA = "scanData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.qr_scanning_layout);

        _surfaceView = findViewById(R.id.preview_view);
        _viewFinderView = findViewById(R.id.viewfinder_view);
        // Both come from getInstance rather than being created here, so this activity must release
        // the camera itself in onPause.
        _cameraManager = CameraManager.getInstance();
        _beepManager = BeepManager.getInstance();

        _flashBtn = findViewById(R.id.btn_flash_light);
        _flashBtn.setBackgroundResource(R.drawable.flash_on);
        _flashBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The new state is the opposite of _ambientLightOn. If setTorch throws, the flag
                // stays as it was, so the next tap tries the same change again.
                setFlash(!_ambientLightOn);
            }
        });

        // A tap on the preview runs the focus loop again at once.
        _surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Before initCamera has started the preview, or after onPause has stopped it, a
                // tap does nothing.
                if (_cameraManager.isPreviewing()) {
                    _cameraManager.performFocus();
                }
            }
        });
    }

    /**
     * The same formats as NewCameraActivity: the common 1D formats plus QR.
     */
    private Map<DecodeHintType, Object> getScanningTargetFormat() {
        // Only POSSIBLE_FORMATS is set, so every other zxing decode hint keeps its default.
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
    protected void onResume() {
        super.onResume();
        // Registered before the camera opens, so an early scan result is not missed.
        HardwareObservable.getInstance().addObserver(this);
        // The hints are handed over before initCamera opens the driver and requests frames, so the
        // first decoded frame already uses this format list.
        _cameraManager.initQrScanning(getScanningTargetFormat());
        // onPause closes the driver, so each resume starts with the torch flag off and the
        // matching flash_on icon.
        _ambientLightOn = false;
        _flashBtn.setBackgroundResource(R.drawable.flash_on);

        SurfaceHolder surfaceHolder = _surfaceView.getHolder();
        if (_hasSurface) {
            // The surface survived the pause, so surfaceCreated will not come again.
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, the camera opens later in surfaceCreated.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered first, so a result that arrives while the camera is being released no
        // longer reaches update().
        HardwareObservable.getInstance().deleteObserver(this);
        // The preview is stopped before the driver is closed.
        _cameraManager.stopPreview();
        _cameraManager.closeDriver();
        // When a surface exists, the callback stays registered so that surfaceDestroyed can still
        // clear _hasSurface.
        if (!_hasSurface) {
            _surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Opens the camera on the surface and starts the preview, the focus loop and the frame
     * decoding. Without the camera permission it is asked for first.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // initCamera can be reached from onResume, surfaceCreated and onRequestPermissionsResult,
        // so a camera that is already open is left as it is.
        if (_cameraManager.isOpen()) {
            return;
        }
        // The camera stays closed for now. If the permission is granted,
        // onRequestPermissionsResult calls initCamera again, provided a surface exists.
        if (!checkAndRequestPermissions()) {
            return;
        }
        try {
            _cameraManager.openDriver(surfaceHolder);
            _cameraManager.startPreview();
            _cameraManager.performFocus();
            // The framing rect is read only after the driver has opened, and ViewFinderView keeps
            // a copy of it. No camera manager is set on the overlay, so it draws this fixed rect;
            // if the rect is null, the overlay keeps redrawing until a frame appears.
            _viewFinderView.setFramingRect(_cameraManager.getFramingRect());
            // Frame decoding is requested last, after the preview, the focus loop and the overlay
            // are in place.
            _cameraManager.requestPreviewFrame();
        } catch (Exception ex) {
            // Closing the driver on failure lets the isOpen check let a later initCamera call try
            // again.
            _cameraManager.closeDriver();
            handleException(ex);
        }
    }

    /**
     * Returns false while the permission prompt is showing; onRequestPermissionsResult goes on
     * from there.
     */
    private boolean checkAndRequestPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.CAMERA}, REQUEST_ID_CAMERA_PERMISSION);
        return false;
    }

    /**
     * Without the permission the activity closes without a result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is read again rather than grantResults, so a denial and a dismissed
        // prompt both end in finish().
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Without a surface, surfaceCreated will open the camera once it arrives.
            if (_hasSurface) {
                initCamera(_surfaceView.getHolder());
            }
        } else {
            // No setResult call is made, so the caller receives Activity.RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A repeated surfaceCreated does not run initCamera a second time.
        if (!_hasSurface) {
            _hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is released in onPause.
        _hasSurface = false;
    }

    @Override
    public synchronized void update(final Observable observable, final Object arg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof HardwareObservable) {
                    // The cast assumes HardwareObservable only ever delivers HardwareEvent
                    // objects.
                    HardwareEvent hardwareEvent = (HardwareEvent) arg;
                    // Only QR_SCANNED is acted on; its source is the zxing Result.
                    if (hardwareEvent.getEventEnum().equals(HardwareEventEnum.QR_SCANNED)
                            && !isFinishing()) {
                        // The isFinishing check means a second result posted before the activity
                        // closes is ignored, so only the first scan is returned.
                        final Result result = (Result) hardwareEvent.getSource();
                        _beepManager.playBeepSound();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(SCAN_DATA, result.getText());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The icon shows flash_off while the torch is on, which is what the next tap will do.
     */
    private void setFlash(boolean turnOn) {
        try {
            _cameraManager.setTorch(turnOn);
            _ambientLightOn = turnOn;
            // The icon is changed only after setTorch returns without throwing.
            _flashBtn.setBackgroundResource(turnOn ? R.drawable.flash_off : R.drawable.flash_on);
        } catch (RuntimeException ex) {
            handleException(ex);
        }
    }

    /**
     * Public and posted to the UI thread, so it may be called from any thread. The activity stays
     * open behind the dialog.
     */
    public void handleException(final Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomPopupDialog alertDialog = new CustomPopupDialog(
                        QrScanningActivity.this,
                        CustomDialogTypeEnum.ERROR_DIALOG);
                alertDialog.setTitle(getResources().getString(R.string.res_error));
                // The dialog cannot be cancelled, so only the OK button closes it, and that button
                // also restores the standby light.
                alertDialog.setCancelable(false);
                String errorContent;
                // An EPayAppException shows its own message. Any other exception shows its full
                // stack trace, which is also logged and appended to exception.log through
                // ApplicationUtil.writeException.
                if (ex instanceof EPayAppException) {
                    errorContent = ex.getMessage();
                } else {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer, true);
                    ex.printStackTrace(printWriter);
                    errorContent = writer.getBuffer().toString();
                    ApplicationUtil.writeException(errorContent);
                }
                alertDialog.setContent(errorContent);
                alertDialog.setConfirmButtonText(getResources().getString(R.string.res_ok));
                alertDialog.setupOkEventHandler(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbstractPosDriver.getInstance().setStandbyLight();
                        alertDialog.dismiss();
                    }
                });
                // The error light stays on until OK is pressed.
                AbstractPosDriver.getInstance().setErrorLight();
                alertDialog.show();
            }
        });
    }
}

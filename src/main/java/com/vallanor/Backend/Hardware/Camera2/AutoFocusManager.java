/*
 * Runs periodic autofocus on a camera2 capture session, sharing the caller's request builder and
 * session. start posts a loop to a worker thread; the loop waits for the focusing flag to clear,
 * sleeps four seconds and calls performFocus, and stop ends that loop. performFocus sets the flag
 * and sends one auto-focus trigger capture. _focusCallback clears the flag when that capture
 * completes, fails or is aborted, which lets the loop move on.
 */
package com.vallanor.Backend.Hardware.Camera2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;

import com.vallanor.Util.Common.BooleanLock;
import com.vallanor.Util.Common.WorkerThread;

public class AutoFocusManager {

    //region [ PRIVATE MEMBERS ]

    private static final long AUTO_FOCUS_INTERVAL_MS = 4000L;

    private CameraDevice                    _camera;
    private CameraCaptureSession            _cameraCaptureSession;
    private CaptureRequest.Builder          _captureRequestBuilder;
    private WorkerThread                    _worker;
    private Handler                         _callbackHandler;
    /**
     * True while a trigger capture is in flight; set by performFocus and cleared by _focusCallback
     * or by a failed submit.
     */
    private BooleanLock                     _focusingLock;
    /**
     * Set by stop and never reset, so once stopped this instance's loop cannot run again and a new
     * instance is needed.
     */
    private boolean                         _aborted;

    //=====================================================================================================================================
    //endregion [ PRIVATE MEMBERS ]

    //region [ EVENTS ]
    //=====================================================================================================================================

    private CameraCaptureSession.CaptureCallback _focusCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {

            try {
                _focusingLock.setValue(false);
                // Clearing the trigger and reinstalling the repeating request keeps later
                // repeating frames from sending TRIGGER_START again, since the preview uses this
                // same builder.
                _captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                _cameraCaptureSession.setRepeatingRequest(_captureRequestBuilder.build(), null, null);
            }
            catch (CameraAccessException cae) {
                // Continue
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {

            _focusingLock.setValue(false);
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {

            _focusingLock.setValue(false);
        }
    };

    //=====================================================================================================================================
    //endregion [ EVENTS ]

    public AutoFocusManager(CameraDevice camera, CaptureRequest.Builder captureRequestBuilder, CameraCaptureSession cameraCaptureSession) {

        this._aborted = false;
        this._focusingLock = new BooleanLock(false);
        this._worker = new WorkerThread("FocusThread");
        // Handler() binds to the looper of the constructing thread, so focus results are delivered
        // on that thread.
        this._callbackHandler = new Handler();

        this._camera = camera;
        this._cameraCaptureSession = cameraCaptureSession;
        this._captureRequestBuilder = captureRequestBuilder;
    }

    public void start() {

        this.performFocusAfterTimeout();
    }

    public void stop() {

        this._aborted = true;
    }

    public void performFocusAfterTimeout() {
        this._worker.invokeLater(new Runnable() {
            @Override
            public void run() {

                // _aborted is only checked between passes, so a stop that arrives during the sleep
                // still lets that pass's performFocus run.
                while (!_aborted) {

                    try {
                        _focusingLock.waitUntilFalse();
                        Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
                        performFocus(null);
                    }
                    catch (Exception ex) {
                        // Continue
                    }
                }
            }
        });
    }

    /**
     * Synchronized around the flag check, so a call from performAutoFocus and one from the timed
     * loop cannot both start a trigger; a call while one is pending does nothing.
     */
    public synchronized void performFocus(MeteringRectangle focusArea) {

        if (this._focusingLock.isFalse()) {

            try {

                this._focusingLock.setValue(true);

                // A given area stays in the builder and also applies to later timed focuses, which
                // pass null.
                if (focusArea != null) {
                    this._captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {focusArea});
                }

                this._captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                this._captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                this._captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                this._cameraCaptureSession.capture(this._captureRequestBuilder.build(), this._focusCallback, this._callbackHandler);
            }
            catch (Exception ex) {
                // Resetting the flag here keeps the loop from waiting on a capture that was never
                // sent.
                this._focusingLock.setValue(false);
            }
        }
    }
}

/*
 * Decodes barcodes from the JPEG frames that the camera2 manager's read loop captures. Each
 * available image is handled on a worker thread: it is decoded to a bitmap, rotated 90 degrees,
 * cropped to the manager's action region, resized to 200x200 and passed to the zxing reader, and
 * any result is published as a QR_SCANNED event. _isCaptureTriggered is the handshake with the
 * read loop. It is set before each capture and cleared in a finally block once the frame is
 * handled, or cleared by abort during teardown.
 */
package com.vallanor.Backend.Hardware.Camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;

import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Util.Common.BooleanLock;
import com.vallanor.Util.Common.ImageUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

public class CameraPreviewCallback implements ImageReader.OnImageAvailableListener {

    private CameraManager                   _cameraManager;
    private MultiFormatReader               _qrReader;
    private WorkerThread                    _worker = new WorkerThread("worker");
    /**
     * Width and height passed to ImageUtil.resize for the cropped region before decoding.
     */
    private final int                       MAX_PROCESSED_IMAGE_SIZE = 200;
    private BooleanLock                     _isCaptureTriggered = new BooleanLock(false);

    public CameraPreviewCallback(CameraManager cameraManager, MultiFormatReader qrReader) {

        this._cameraManager = cameraManager;
        this._qrReader = qrReader;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {

        this._worker.invokeLater(new Runnable(){

                                     @Override
                                     public void run() {

                                         Image capturedImage = null;
                                         try {
                                         // acquireLatestImage drops older queued images and takes
                                         // the newest; with maxImages 1 that is the frame from the
                                         // last capture.
                                         capturedImage = imageReader.acquireLatestImage();
                                         // A JPEG image keeps its compressed bytes in a single
                                         // plane, so plane 0 holds the whole file for
                                         // BitmapFactory.
                                         ByteBuffer byteBuffer = capturedImage.getPlanes()[0].getBuffer();
                                         byte[] bytes = new byte[byteBuffer.remaining()];
                                         byteBuffer.get(bytes);

                                         // Read selected area in the picture
                                         Rect actionRegion = _cameraManager.getActionRegionOfInterest();
                                         Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                         bmp = ImageUtil.rotateBitmap(bmp, 90f); // Rotate the captured image by 90 degrees
                                         // The action region is given in the rotated bitmap's
                                         // pixels; a region outside the bitmap makes createBitmap
                                         // throw, and the finally below still runs.
                                         bmp = Bitmap.createBitmap(bmp, actionRegion.left, actionRegion.top, actionRegion.width(), actionRegion.height());
                                         bmp = ImageUtil.resize(bmp, MAX_PROCESSED_IMAGE_SIZE, MAX_PROCESSED_IMAGE_SIZE);

                                         // Read
                                         decode(bmp, bmp.getWidth(), bmp.getHeight());

                                         }
                                         finally {
                                         // The image is closed and the flag cleared once decoding
                                         // ends, whether or not it succeeds. This frees the single
                                         // reader slot and releases the read loop for the next capture.
                                         if (capturedImage != null) {
                                             capturedImage.close();
                                         }
                                         _isCaptureTriggered.setValue(false);
                                         }
                                     }
                                 }
        );
    }

    public void setCaptureTriggered() {

        this._isCaptureTriggered.setValue(true);
    }

    public void abort() {

        // Clears the flag without a frame, so pauseCamera can move a read loop waiting in
        // waitProcessingDone past its wait.
        this._isCaptureTriggered.setValue(false);
    }

    public void waitProcessingDone() throws Exception {

        this._isCaptureTriggered.waitUntilFalse();
    }

    private void decode(Bitmap bitmap, int width, int height) {

        Result rawResult = null;
        // width*height ARGB ints, read row by row with stride width, feed RGBLuminanceSource,
        // which zxing then binarizes with HybridBinarizer.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);

        try {
            // decodeWithState reuses the hints set on the reader in init; a ReaderException means
            // no code was found in this frame and leaves rawResult null.
            rawResult = this._qrReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminanceSource)));
        }
        catch (ReaderException re) {
            // Continue
        }
        finally {
            // reset runs after every attempt, whether it succeeded or not, clearing the reader's
            // per-decode state before the next frame.
            this._qrReader.reset();
        }

        if (rawResult != null) {
            HardwareObservable.getInstance().stateChangedEnd(rawResult, HardwareEventEnum.QR_SCANNED);
        }
    }
}

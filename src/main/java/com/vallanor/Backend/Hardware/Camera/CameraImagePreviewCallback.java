/*
 * Turns each requested camera preview frame into a ZXing decode attempt off the camera thread.
 * onPreviewFrame reads the camera parameters at once. A single WorkerThread then converts the YUV
 * frame to a bitmap, rotates it upright, crops it to CameraManager's framing rectangle, shrinks it
 * and decodes it with the shared MultiFormatReader. A found code is announced through
 * HardwareObservable as QR_SCANNED. A failed attempt asks CameraManager for another frame, so
 * frames are handled one after another.
 */
package com.vallanor.Backend.Hardware.Camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Util.Common.ImageUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;

/***
 * The callback which will dispatch to receive the image.
 */
final class CameraImagePreviewCallback implements Camera.PreviewCallback
{
    /**
     * Passed as both the width and the height bound to ImageUtil.resize before decoding.
     */
    private final int                     MAX_PROCESSED_IMAGE_SIZE = 200;
    private WorkerThread                  _worker                  = new WorkerThread("worker");

    private MultiFormatReader             _qrReader;
    private CameraConfigurationManager    _configManager;
    private CameraManager                 _cameraManager;

    CameraImagePreviewCallback(CameraManager cameraManager, CameraConfigurationManager configManager, MultiFormatReader qrReader)
    {
        _configManager = configManager;
        _cameraManager = cameraManager;
        _qrReader = qrReader;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera)
    {
        // Read on the camera's callback thread before the work is posted, then captured for the
        // worker.
        final Camera.Parameters parameters = camera.getParameters();
        _worker.invokeLater(new Runnable()
        {
            public void run()
            {
                Point cameraResolution = _configManager.getCameraResolution();
                Rect framingRect = _cameraManager.getFramingRectInPreview();

                int width = parameters.getPreviewSize().width;
                int height = parameters.getPreviewSize().height;

                // Crop out other charactr and focus in QRCode ONLY
                YuvImage yuvImage = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // YuvImage offers no direct bitmap conversion, so the full frame goes through a
                // quality-100 JPEG and back to a Bitmap.
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
                byte[] bytes = out.toByteArray();

                Bitmap decodedImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The 90 degree turn matches the display rotation set by
                // CameraConfigurationManager, so the framing rectangle below is applied in this
                // rotated space.
                decodedImage = ImageUtil.rotateBitmap(decodedImage, 90);

                // The crop size comes from the rectangle; for example, left 100 and right 600 give
                // a width of 500. The rectangle must lie inside the rotated bitmap, or
                // createBitmap throws.
                width = framingRect.right - framingRect.left;
                height = framingRect.bottom - framingRect.top;
                decodedImage = Bitmap.createBitmap(decodedImage, framingRect.left, framingRect.top, width, height);
                decodedImage = ImageUtil.resize(decodedImage, MAX_PROCESSED_IMAGE_SIZE, MAX_PROCESSED_IMAGE_SIZE);

                if (cameraResolution != null)
                {
                    // Decode QRCode
                    decode(decodedImage, decodedImage.getWidth(), decodedImage.getHeight());
                }
            }
        });
    }

    private void decode(Bitmap image, int width, int height)
    {
        Result rawResult = null;
        // Holds one ARGB int per pixel, read row by row with the image width as stride.
        // RGBLuminanceSource turns these into greyscale for the HybridBinarizer.
        int[] pixels = new int[width * height];

        image.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try
        {
            rawResult = _qrReader.decodeWithState(bitmap);
        }
        catch (ReaderException re)
        {
            // No readable code in this frame; the next frame is requested below
        }
        finally
        {
            // Runs whether or not decoding succeeded, clearing the reader's state before the next
            // frame.
            _qrReader.reset();
        }

        if (rawResult != null)
        {
            HardwareObservable.getInstance().stateChangedEnd(rawResult, HardwareEventEnum.QR_SCANNED);
        }
        else
        {
            _cameraManager.requestPreviewFrame();
        }
    }
}

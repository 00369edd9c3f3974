package com.vallanor.Backend.Hardware;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera, held up to a QR code: one back camera seen both through camera2 (Robolectric's
 * ShadowCameraManager, with a hardware level the test picks) and through the old android.hardware.Camera API
 * (ShadowCamera). Robolectric's cameras open and start sessions but give no pictures, and its TextureView and
 * SurfaceView never get a surface, so the shadows here add what the device would do:
 * <ul>
 * <li>every camera2 capture aimed at an ImageReader gives that reader a JPEG frame of the scene;</li>
 * <li>every preview callback the old camera is asked for gets an NV21 frame of the scene;</li>
 * <li>YuvImage encodes its NV21 frame as JPEG (the device's encoder);</li>
 * <li>{@link #showPreview} makes the screen's preview surface available, as the display would.</li>
 * </ul>
 * The scene is a white card with the QR code (zxing's QRCodeWriter) in the middle of the camera's view.
 * Every test gets these shadows (src/test/resources/robolectric.properties).
 */
public final class StandInCamera {
    /** The camera2 JPEG output size (the old camera keeps Robolectric's default preview size, 640x480). */
    private static final int JPEG_WIDTH = 1280, JPEG_HEIGHT = 720;
    private static volatile String _code = "";

    private StandInCamera() {
    }

    /** Holds the camera up to a QR code of the text; grants the app the camera permission. */
    public static void pointAt(String code, boolean camera2Level) {
        _code = code;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, camera2Level
                ? CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                : CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, JPEG_WIDTH, JPEG_HEIGHT));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, jpegOutputs());
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A JPEG output (BLOB in the HAL's terms) and a preview output, JPEG_WIDTH x JPEG_HEIGHT at 30 frames a second. */
    private static StreamConfigurationMap jpegOutputs() {
        final int blob = 0x21, preview = 0x22;
        StreamConfiguration[] none = new StreamConfiguration[0];
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(
                new StreamConfiguration[] {new StreamConfiguration(blob, JPEG_WIDTH, JPEG_HEIGHT, false),
                        new StreamConfiguration(preview, JPEG_WIDTH, JPEG_HEIGHT, false)},
                new StreamConfigurationDuration[] {new StreamConfigurationDuration(blob, JPEG_WIDTH, JPEG_HEIGHT, 33333333L),
                        new StreamConfigurationDuration(preview, JPEG_WIDTH, JPEG_HEIGHT, 33333333L)},
                new StreamConfigurationDuration[] {new StreamConfigurationDuration(blob, JPEG_WIDTH, JPEG_HEIGHT, 0L),
                        new StreamConfigurationDuration(preview, JPEG_WIDTH, JPEG_HEIGHT, 0L)},
                none, noDurations, noDurations, none, noDurations, noDurations, none, noDurations, noDurations,
                none, noDurations, noDurations, new HighSpeedVideoConfiguration[0], null, false);
    }

    /** Makes the scanner screen's preview surface (a TextureView or a SurfaceView) available, as the display does. */
    public static void showPreview(Activity scanner) {
        View preview = find(scanner.getWindow().getDecorView());
        if (preview instanceof TextureView) {
            TextureView texture = (TextureView) preview;
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (preview instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) preview).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }

    private static View find(View view) {
        if (view instanceof TextureView || view instanceof SurfaceView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The scene as the sensor sees it: white, with the QR code centred, a quarter of the shorter side tall. */
    static BufferedImage scene(int width, int height) {
        int side = Math.min(width, height) / 4;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(_code, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int left = (width - matrix.getWidth()) / 2, top = (height - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        image.setRGB(left + x, top + y, 0x000000);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return image;
    }

    static byte[] jpeg(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scene in NV21: the luma plane, then the chroma plane at neutral grey. */
    static byte[] nv21(int width, int height) {
        BufferedImage image = scene(width, height);
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = (byte) (image.getRGB(x, y) & 0xFF);
            }
        }
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }

    /** A camera2 device: with no handler the session's callbacks come on the calling thread's looper, as on a device. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", minSdk = 28)
    public static class Device extends ShadowCameraDeviceImpl {
        @Override
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A camera2 session: a capture aimed at an ImageReader hands it a frame of the scene. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", minSdk = 28)
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
        @Override
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                ImageReader reader = Reader.READERS.get(target);
                if (reader != null) {
                    ((Reader) org.robolectric.shadow.api.Shadow.extract(reader)).frame(jpeg(scene(reader.getWidth(), reader.getHeight())));
                }
            }
            return 1;
        }
    }

    /** An ImageReader that keeps the last JPEG frame given to it and hands it out as an Image. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        static final Map<Surface, ImageReader> READERS = Collections.synchronizedMap(new WeakHashMap<>());
        @RealObject
        private ImageReader _reader;
        private volatile byte[] _frame;

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            READERS.put(surface, _reader);
            return surface;
        }

        /** Posts the frame the way Robolectric's reader surface does: onImageAvailable on the listener's handler. */
        void frame(byte[] jpeg) {
            _frame = jpeg;
            Surface surface = _reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] frame = _frame;
            _frame = null;
            return frame == null ? null : new JpegImage(frame, _reader.getWidth(), _reader.getHeight());
        }

        @Implementation
        protected Image acquireNextImage() {
            return acquireLatestImage();
        }
    }

    /** A JPEG frame: one plane holding the compressed picture. */
    static class JpegImage extends Image {
        private final byte[] _jpeg;
        private final int _width, _height;

        JpegImage(byte[] jpeg, int width, int height) {
            _jpeg = jpeg;
            _width = width;
            _height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return _width;
        }

        @Override
        public int getHeight() {
            return _height;
        }

        @Override
        public long getTimestamp() {
            return System.nanoTime();
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(_jpeg);
                }
            }};
        }

        @Override
        public void close() {
        }
    }

    /** The old camera: each preview frame asked for comes, a moment later on the main looper, as a frame of the scene. */
    @Implements(Camera.class)
    public static class OldCamera extends ShadowCamera {
        @Override
        @Implementation
        protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            if (callback != null && isPreviewing()) {
                final Camera.Size size = getParameters().getPreviewSize();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isPreviewing()) {
                        invokePreviewCallback(nv21(size.width, size.height));
                    }
                });
            }
        }
    }

    /** The device's JPEG encoder for NV21 frames (Robolectric has none): luma only, which is all a QR code needs. */
    @Implements(YuvImage.class)
    public static class YuvEncoder {
        @RealObject
        private YuvImage _image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            byte[] data = _image.getYuvData();
            int width = _image.getWidth();
            BufferedImage picture = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < rectangle.height(); y++) {
                for (int x = 0; x < rectangle.width(); x++) {
                    int luma = data[(rectangle.top + y) * width + rectangle.left + x] & 0xFF;
                    picture.setRGB(x, y, luma << 16 | luma << 8 | luma);
                }
            }
            try {
                stream.write(jpeg(picture));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}

package com.vallanor.Util.Common;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Application-wide helpers: the shared context, date conversion, padding, error logging and a few
 * device checks.
 */
public class ApplicationUtil {

    private static final String TAG = "EPay";
    private static final String EXCEPTION_LOG_FILE_NAME = "exception.log";
    /**
     * The log file is started over once it grows past this size.
     */
    private static final long MAX_EXCEPTION_LOG_SIZE = 512 * 1024;
    private static final String COMPLETE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Context _context;

    private ApplicationUtil() {
    }

    /**
     * Set once by MainApplication. Until then getCommonContext returns null.
     */
    public static synchronized void setContext(Context context) {
        _context = context;
    }

    public static synchronized Context getCommonContext() {
        return _context;
    }

    /**
     * Parses the text strictly with the pattern, in the device's time zone. Trailing text after a
     * complete match is ignored, so "2020-01-02T03:04:05.678" still parses with
     * "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static Date convertStringToDate(String text, String format) throws EPayAppException {
        if (text == null) {
            throw new EPayAppException("No date to convert with format " + format);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            throw new EPayAppException("Invalid date \"" + text + "\" for format " + format);
        }
    }

    /**
     * Formats in the device's time zone. A null date gives an empty string.
     */
    public static String convertDateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * The current time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z', formatted like convertDateToString so that
     * it lines up with the other timestamps sent to the server.
     */
    public static String getCurrentTimeComplete() {
        return convertDateToString(new Date(), COMPLETE_TIME_FORMAT);
    }

    /**
     * Prepends padText until the text is at least length characters long, for example
     * padLeft("7", 2, "0") gives "07". Longer text is returned unchanged.
     */
    public static String padLeft(String text, int length, String padText) {
        String result = (text == null) ? "" : text;
        if (padText == null || padText.isEmpty()) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        while (builder.length() + result.length() < length) {
            builder.append(padText);
        }
        // A multi-character pad may overshoot; the surplus is cut from the left.
        builder.append(result);
        if (builder.length() > length && result.length() < length) {
            return builder.substring(builder.length() - length);
        }
        return builder.toString();
    }

    /**
     * Logs the text and appends it with a timestamp to exception.log in the app's files folder.
     * Failures to write are only logged.
     */
    public static void writeException(String message) {
        Log.e(TAG, String.valueOf(message));
        Context context = getCommonContext();
        if (context == null) {
            return;
        }
        try {
            File logFile = new File(context.getFilesDir(), EXCEPTION_LOG_FILE_NAME);
            boolean append = !logFile.exists() || logFile.length() < MAX_EXCEPTION_LOG_SIZE;
            PrintWriter writer = new PrintWriter(new FileWriter(logFile, append));
            try {
                writer.println(convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
                writer.println(message);
                writer.println();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to write the exception log", e);
        }
    }

    /**
     * True on Android's own emulators and the common third-party ones, judged from the Build
     * fields. It needs no context, so it may be called before setContext. Robolectric reports
     * "robolectric" in these fields and is not taken for an emulator.
     */
    public static boolean isEmulator() {
        String fingerprint = emptyIfNull(Build.FINGERPRINT);
        String model = emptyIfNull(Build.MODEL);
        String manufacturer = emptyIfNull(Build.MANUFACTURER);
        String brand = emptyIfNull(Build.BRAND);
        String device = emptyIfNull(Build.DEVICE);
        String product = emptyIfNull(Build.PRODUCT);
        String hardware = emptyIfNull(Build.HARDWARE);

        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || model.startsWith("sdk_gphone")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86");
    }

    private static String emptyIfNull(String text) {
        return (text == null) ? "" : text;
    }

    /**
     * True when the first camera, the one the camera2 scanner opens, offers more than legacy
     * camera2 support. Otherwise the older android.hardware.Camera scanner is used.
     */
    public static boolean isSupportNewCameraApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Context context = getCommonContext();
        if (context == null) {
            return false;
        }
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return false;
            }
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList.length == 0) {
                return false;
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraIdList[0]);
            Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return hardwareLevel != null
                    && hardwareLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first IPv4 address of an active, non-loopback interface, or "0.0.0.0" when there is
     * none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the IP address", e);
        }
        return "0.0.0.0";
    }
}

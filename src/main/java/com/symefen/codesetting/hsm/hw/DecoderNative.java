/*
 * Java side of a JNI decoder: the static block loads three native libraries, and the native
 * methods run inside them. The static getters read a LicenseManager that only connect sets, and
 * they log as callbacks for the native code. connect also sets a static flag that gates
 * decodeImage, so the state is shared by every instance.
 */
package com.symefen.codesetting.hsm.hw;

import android.content.Context;
import android.text.TextUtils;

import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.alert.LicenseManager;

public class DecoderNative {
    /**
     * Static, and set only by connect; getID and getLicPath use it without a null check, so they
     * must not run before a connect.
     */
    private static LicenseManager license;
    /**
     * Shared by all instances, so a failed connect on any instance blocks decodeImage on every
     * instance.
     */
    private static boolean isConnected = false;

    public static String getID() {
        return license.getAndroidId();
    }

    public static String getMac() {
        if (license == null)
            return "";

        LicenseConfig.logDebug("jni callback mac : " + license.getMac());
        return license.getMac();
    }

    public static String getIM() {
        if (license == null)
            return "";
        LicenseConfig.logDebug("jni callback im : " + license.getImei());
        return license.getImei();
    }

    public static int getLicenseMode() {
        return LicenseConfig.getLicenseMode();
    }

    public static long getLicenseTime() {
        return LicenseConfig.getBaseTimestamp();
    }

    public static String getLoadPath() {
        if (license == null)
            return "";

        return license.getLibPath();
    }

    /**
     * Writes the path length in chars into length[0], so the caller must pass an array of at least
     * one element.
     */
    public static String getLicPath(int[] length) {
        String filePath = license.getFilesPath();
        length[0] = filePath.length();
        return filePath;
    }

    public static int getAlgParam(int index) {
        return LicenseManager.buildCode(index);
    }

    static {
        try {
            System.loadLibrary("synochip_qrcode");
            System.loadLibrary("syno_getparam");
            System.loadLibrary("syno_jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * License mode 1 counts as connected without calling the native library. Otherwise an empty
     * MAC fails at once, and only a native connect that returns 0 succeeds.
     */
    public boolean connect(Context context) {
        license = LicenseManager.getInstance(context);
        license.refreshAndroidId();

        if (LicenseConfig.getLicenseMode() == 1) {
            isConnected = true;
            return true;
        }

        if (TextUtils.isEmpty(license.getMac())) {
            LicenseConfig.logError("connectDecoderLibrary getMac is null");
            isConnected = false;
            return false;
        }

        if (connectDecoderLibrary() == 0) {
            isConnected = true;
            return true;
        }

        isConnected = false;
        return false;
    }

    public int decodeImage(byte[] inputData, int imgWidth, int imgHeight,
                           byte[] decodeData, int[] out_length, byte[] commands) {
        // When not connected it returns 1, which BarcodeDecoder reports as "NO PERMISSION".
        if (isConnected)
            return decode(inputData, imgWidth, imgHeight, decodeData, out_length, commands);
        return 1;
    }

    public native int connectDecoderLibrary();

    public native void disconnectDecoderLibrary();

    public native String getAPIRevision();

    public native String getDecoderRevision();

    public native int decode(byte[] inputData, int imgWidth, int imgHeight,
                             byte[] decodeData, int[] out_length, byte[] commands);

    public native int encode(byte commands[], int data_len, byte data_stream[],
                             int out_data_length[]);

    public native String nativeGetAccessId();

    public native String nativeGetAccessIdKey();

    public native String nativeGetKey();

    public native int nativeReadFile(String str, byte[] bytes);

    public native int signature(Object obj, byte[] bytes);

    public native String getSecret();

    public native int getAAID(byte[] tmplBuf);
}

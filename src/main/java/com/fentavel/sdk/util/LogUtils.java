package com.fentavel.sdk.util;

import android.util.Log;

/**
 * Sdk logging. Debug output is off until Sys.showLog(true) turns it on; errors are always
 * written.
 */
public class LogUtils {

    private static final String TAG = "FentavelSdk";

    private static volatile boolean debugEnable = false;

    private LogUtils() {
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebug() {
        return debugEnable;
    }

    public static void debug(String msg) {
        if (debugEnable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

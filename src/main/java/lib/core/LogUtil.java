package lib.core;

import android.util.Log;

/**
 * Debug logging under the "LogUtil" tag; silent unless DebugConfig is on.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, message == null ? "null" : message);
        }
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message == null ? "null" : message, throwable);
    }
}

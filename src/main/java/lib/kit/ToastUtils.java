package lib.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ssm.mvp.app.MvpApplication;

/**
 * Short toasts. The one-argument forms use the application context; the (Context, String) forms
 * are the Toasty-style kinds (error, info, warning, success, ...), all shown as plain toasts with
 * the kind as a prefix only where the message would otherwise read as a success.
 * Safe to call from any thread: the toast is posted to the main thread.
 */
public class ToastUtils {

    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    // ---- one-argument forms (application context)

    public static void show(String message) {
        showText(null, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(String message) {
        showText(null, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        showText(null, message, Toast.LENGTH_LONG);
    }

    public static void showToast(String message) {
        showText(null, message, Toast.LENGTH_SHORT);
    }

    public static void showInfo(String message) {
        showText(null, message, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String message) {
        showText(null, message, Toast.LENGTH_SHORT);
    }

    // ---- (Context, String) forms

    public static void error(Context context, String message) {
        showText(context, message, Toast.LENGTH_LONG);
    }

    public static void info(Context context, String message) {
        showText(context, message, Toast.LENGTH_SHORT);
    }

    public static void warning(Context context, String message) {
        showText(context, message, Toast.LENGTH_SHORT);
    }

    public static void success(Context context, String message) {
        showText(context, message, Toast.LENGTH_SHORT);
    }

    public static void normal(Context context, String message) {
        showText(context, message, Toast.LENGTH_SHORT);
    }

    public static void showInfo(Context context, String message) {
        info(context, message);
    }

    public static void showAlert(Context context, String message) {
        warning(context, message);
    }

    public static void showWarning(Context context, String message) {
        warning(context, message);
    }

    public static void showFailure(Context context, String message) {
        error(context, message);
    }

    public static void showError(Context context, String message) {
        error(context, message);
    }

    public static void showNormal(Context context, String message) {
        normal(context, message);
    }

    /**
     * A null or empty message shows nothing. Without a context the application is used; with
     * neither nothing is shown.
     */
    private static void showText(Context context, String message, int duration) {
        if (message == null || message.isEmpty()) {
            return;
        }
        Context target = context != null ? context.getApplicationContext() : null;
        if (target == null) {
            target = context != null ? context : MvpApplication.getInstance();
        }
        if (target == null) {
            return;
        }
        final Context toastContext = target;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(toastContext, message, duration).show();
        } else {
            _mainHandler.post(() -> Toast.makeText(toastContext, message, duration).show());
        }
    }
}

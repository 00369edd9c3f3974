/*
 * Installs one process-wide uncaught-exception handler that writes a text report and then chains
 * to the handler that was installed before it. uncaughtException builds the report, gives it to
 * the listener, saves it under the app's files directory, and swallows any failure in those steps.
 * Only after that does it call the previous handler. getInstance must run before init, and the
 * first call's context and listener are the ones kept.
 */
package common.util.crash;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: builds a report (time, app version, device, stack trace), hands
 * it to the listener, writes it to files/crash/crash-TIME.txt and then lets the previous handler
 * (normally the system's, which ends the process) run.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** crashReport is the full report; error is the exception's one-line description. */
    public interface OnCrashListener {
        void onCrash(String crashReport, String error);
    }

    private static CrashHandler _instance;

    private final Context _context;
    private final OnCrashListener _listener;
    private Thread.UncaughtExceptionHandler _previous;

    private CrashHandler(Context context, OnCrashListener listener) {
        // The application context is stored when one exists, so the singleton does not hold the
        // Context it was given.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _listener = listener;
    }

    /**
     * Later calls return the first instance and ignore their own arguments.
     */
    public static synchronized CrashHandler getInstance(Context context, OnCrashListener listener) {
        if (_instance == null) {
            _instance = new CrashHandler(context, listener);
        }
        return _instance;
    }

    /** Installs this handler; a second call does nothing. */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This guard stops a repeat call from storing this handler as its own predecessor, which
        // would make uncaughtException call itself forever.
        if (current == this) {
            return;
        }
        _previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String report = _buildReport(thread, throwable);
            if (_listener != null) {
                _listener.onCrash(report, String.valueOf(throwable));
            }
            // The listener hears the crash before the file is written, so a failed write does not
            // stop the notification.
            _save(report);
        } catch (Throwable ignored) {
            // The report must never hide the original crash.
        }
        // Without a previous handler, the method returns after reporting and does nothing more
        // with the exception.
        if (_previous != null) {
            _previous.uncaughtException(thread, throwable);
        }
    }

    private String _buildReport(Thread thread, Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        try {
            // Reading the package info can throw, for example NameNotFoundException. The report
            // then carries the package name without a version.
            android.content.pm.PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            out.println("app: " + _context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
        } catch (Exception e) {
            out.println("app: " + _context.getPackageName());
        }
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        out.println("thread: " + thread.getName());
        // printStackTrace also writes the cause chain and suppressed exceptions into the report.
        throwable.printStackTrace(out);
        out.flush();
        return writer.toString();
    }

    private void _save(String report) throws IOException {
        File dir = new File(_context.getFilesDir(), "crash");
        // If the directory is missing and cannot be created, the report is not saved and no error
        // is raised.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The file name has one-second resolution, for example crash-20240101-120000.txt.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        }
    }
}

package com.vallanor.Backend.Hardware.Camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the legacy camera in focus while scanning: between start and stop it runs an autofocus
 * pass, waits 2000 ms after it completes, and runs the next. Only the focus modes auto and macro
 * need this; with any other mode start does nothing.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback
{
    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera  _camera;
    private final boolean _useAutoFocus;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private boolean       _stopped = true;
    private boolean       _focusing;

    private final Runnable _focusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            focus();
        }
    };

    AutoFocusManager(Camera camera)
    {
        _camera = camera;
        String focusMode = null;
        try
        {
            focusMode = camera.getParameters().getFocusMode();
        }
        catch (RuntimeException re)
        {
            Log.w(TAG, "Unable to read the focus mode", re);
        }
        _useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    }

    /**
     * Starts the focus loop; calling it again while it runs does nothing.
     */
    synchronized void start()
    {
        if (!_useAutoFocus || !_stopped)
        {
            return;
        }
        _stopped = false;
        focus();
    }

    synchronized void stop()
    {
        _stopped = true;
        _handler.removeCallbacks(_focusRunnable);
        if (_useAutoFocus && _focusing)
        {
            try
            {
                _camera.cancelAutoFocus();
            }
            catch (RuntimeException re)
            {
                Log.w(TAG, "Unexpected exception while cancelling focusing", re);
            }
        }
        _focusing = false;
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera)
    {
        _focusing = false;
        if (!_stopped)
        {
            _handler.postDelayed(_focusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    private synchronized void focus()
    {
        if (_stopped || _focusing)
        {
            return;
        }
        try
        {
            _camera.autoFocus(this);
            _focusing = true;
        }
        catch (RuntimeException re)
        {
            // Fails while the preview is not running; try again later.
            Log.w(TAG, "Unexpected exception while focusing", re);
            _handler.postDelayed(_focusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }
}

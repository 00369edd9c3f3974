package com.app.ui.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallanor.ui.activity.MenuActivity;

import java.lang.ref.WeakReference;

/**
 * Receives the message MenuActivity.onKeyDown sends 2000 ms after the first back press and clears
 * exitPending, so the exit needs two presses within that window.
 */
public class MenuHandler extends Handler {
    private final WeakReference<MenuActivity> _activity;

    public MenuHandler(MenuActivity activity) {
        super(Looper.getMainLooper());
        _activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MenuActivity activity = _activity.get();
        if (activity != null) {
            activity.exitPending = false;
        }
    }
}

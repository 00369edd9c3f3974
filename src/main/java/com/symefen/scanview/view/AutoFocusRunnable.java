/*
 * When run, asks the preview's camera to autofocus with the preview's callback, doing nothing
 * while either is still null.
 */
package com.symefen.scanview.view;

import com.symefen.codelib.alert.LicenseConfig;

class AutoFocusRunnable implements Runnable {
    final Preview preview;

    AutoFocusRunnable(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        if (preview.camera != null && preview.autoFocusCallback != null) {
            LicenseConfig.logDebug("autoFocusing");
            preview.camera.autoFocus(preview.autoFocusCallback);
        }
    }
}

/*
 * Focus callback that reposts the preview's focusRunnable on its handler, 3000 ms after a
 * successful focus and 500 ms after a failed one, so focusing repeats for as long as the callback
 * stays set.
 */
package com.symefen.scanview.view;

import android.hardware.Camera;

import com.symefen.codelib.alert.LicenseConfig;

class PreviewAutoFocusCallback implements Camera.AutoFocusCallback {
    final Preview preview;

    PreviewAutoFocusCallback(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LicenseConfig.logDebug("Camera auto focus " + success);

        // refocus later after success, retry soon after failure
        if (success) {
            preview.handler.postDelayed(preview.focusRunnable, 3000L);
        } else {
            preview.handler.postDelayed(preview.focusRunnable, 500L);
        }
    }
}

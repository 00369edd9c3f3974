/*
 * Handler bound to a Preview that adds no message handling of its own; the no-argument constructor
 * ties it to the creating thread's Looper.
 */
package com.symefen.scanview.view;

import android.os.Handler;
import android.os.Message;

class PreviewHandler extends Handler {
    final Preview preview;

    PreviewHandler(Preview preview) {
        super();
        this.preview = preview;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}

/*
 * A click-listener base class that passes a click on to onSingleClick only when more than 2.5
 * seconds of uptime have passed since the previous click on the same instance.
 */
package com.vallanor.Util.Common;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 2500;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The timestamp is updated even for ignored clicks, so the window slides: of clicks at t,
        // t+2000 and t+4000 ms, only the one at t fires.
        mLastClickTime = currentClickTime;

        // If click happens within MIN_CLICK_INTERVAL of the previous one, it is ignored
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;
        onSingleClick(v);
    }
}

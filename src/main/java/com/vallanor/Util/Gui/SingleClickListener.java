/*
 * Forwards a click to onSingleClick only when more than 500 ms have passed since the previous
 * click on this instance.
 */
package com.vallanor.Util.Gui;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {
  private static final long MIN_CLICK_INTERVAL = 500;
  private long _lastClickTime;

  @Override
  public final void onClick(View view) {
      long currentClickTime = SystemClock.uptimeMillis();
      long elapsedTime = currentClickTime - _lastClickTime;
      // Updated before the check, so ignored clicks also restart the window: of clicks at 1000,
      // 1400, 1800 and 2400 ms, only the first and last pass.
      _lastClickTime = currentClickTime;

      if (elapsedTime <= MIN_CLICK_INTERVAL)
          return;

      onSingleClick(view);
  }

    /**
     * One and only one click event, in a interval.
     * @param view
     */
  public abstract void onSingleClick(View view);
}

/*
 * ButterKnife binding for the launch screen. The constructor only checks that the ad frame and the
 * image exist with the right types and keeps neither. unbind clears the target and throws if it
 * was already cleared.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;

public class WelComeActivity_ViewBinding implements Unbinder {
  public WelComeActivity target;

  @UiThread
  public WelComeActivity_ViewBinding(WelComeActivity target, View source) {
    this.target = target;

    FrameLayout welcomeAdsFl = Utils.findRequiredViewAsType(source, R.id.welcome_ads_fl, "field 'welcomeAdsFl'", FrameLayout.class);
    ImageView welcomeImg = Utils.findRequiredViewAsType(source, R.id.welcome_img, "field 'welcomeImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks the binding as used up.
    this.target = null;
  }
}

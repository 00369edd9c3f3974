/*
 * Binds SettingLoginPWActivity's views from a root view and attaches a SettingLoginPWClickListener
 * to the confirm button. It keeps that button so unbind can detach the listener.
 */
package com.vallanor.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.ui.binding.SettingLoginPWClickListener;

public class SettingLoginPWActivity_ViewBinding implements Unbinder {
  public SettingLoginPWActivity target;

  public View confirmView;

  @UiThread
  public SettingLoginPWActivity_ViewBinding(final SettingLoginPWActivity target, View source) {
    this.target = target;

    View view;
    target.settingPwToolbar = Utils.findRequiredViewAsType(source, R.id.setting_pw_toolbar, "field 'settingPwToolbar'", BaseToolBar.class);
    target.settingPwInputEdt1 = Utils.findRequiredViewAsType(source, R.id.setting_pw_input_edt1, "field 'settingPwInputEdt1'", MaterialEditText.class);
    target.settingPwInputEdt2 = Utils.findRequiredViewAsType(source, R.id.setting_pw_input_edt2, "field 'settingPwInputEdt2'", MaterialEditText.class);
    target.settingPwSl = Utils.findRequiredViewAsType(source, R.id.setting_pw_sl, "field 'settingPwSl'", SmartRefreshLayout.class);
    // The confirm view is found first as a View and then cast to StateButton. Each step throws
    // with the description if the id is absent or the type differs.
    view = Utils.findRequiredView(source, R.id.setting_pw_confirm, "field 'settingPwConfirm' and method 'onNext'");
    target.settingPwConfirm = Utils.castView(view, R.id.setting_pw_confirm, "field 'settingPwConfirm'", StateButton.class);
    // Held apart from the target's field, because unbind nulls that field before detaching the
    // listener.
    confirmView = view;
    view.setOnClickListener(new SettingLoginPWClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingLoginPWActivity target = this.target;
    // Guards against a second unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field the constructor set on the activity.
    target.settingPwToolbar = null;
    target.settingPwInputEdt1 = null;
    target.settingPwInputEdt2 = null;
    target.settingPwSl = null;
    target.settingPwConfirm = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

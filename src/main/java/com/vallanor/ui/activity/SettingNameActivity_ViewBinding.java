/*
 * Binds the name-setting screen's views to SettingNameActivity and gives its upload and confirm
 * views their own click listeners, then undoes both in unbind. The constructor looks up each view
 * in source by id. Most views are stored on the target's fields. The two clickable views are kept
 * in fields here so that unbind can later remove their listeners. unbind may run only once, after
 * the constructor.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.ui.listener.SettingNameConfirmClickListener;
import core.app.ui.listener.SettingNameUploadClickListener;

public class SettingNameActivity_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind, so a second unbind call finds it null and throws
   * IllegalStateException.
   */
  public SettingNameActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the activity has no field for the
   * upload view.
   */
  public View uploadView;

  public View confirmView;

  @UiThread
  public SettingNameActivity_ViewBinding(final SettingNameActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when source has no view with the id, and names the quoted field
    // in the message, so a layout that lacks one of these views fails here during binding.
    target.settingNameToolbar = Utils.findRequiredViewAsType(source, R.id.setting_name_toolbar, "field 'settingNameToolbar'", BaseToolBar.class);
    view = Utils.findRequiredView(source, R.id.setting_name_upload, "field 'settingNameUpload' and method 'onWidgetClick'");
    // This call only checks that the view is a RelativeLayout; its result is discarded, so the
    // target gets no reference to the upload view.
    Utils.castView(view, R.id.setting_name_upload, "field 'settingNameUpload'", RelativeLayout.class);
    uploadView = view;
    // The listener is built from both this binding and the target, so it can reach either one when
    // the view is clicked.
    view.setOnClickListener(new SettingNameUploadClickListener(this,target));
    target.settingNameInputEdt = Utils.findRequiredViewAsType(source, R.id.setting_name_input_edt, "field 'settingNameInputEdt'", MaterialEditText.class);
    target.settingNameSl = Utils.findRequiredViewAsType(source, R.id.setting_name_sl, "field 'settingNameSl'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.setting_name_confirm, "field 'settingNameConfirm' and method 'onWidgetClick'");
    // The confirm view is both a field on the activity and a click target, so the same View is
    // stored on the target and in confirmView.
    target.settingNameConfirm = Utils.castView(view, R.id.setting_name_confirm, "field 'settingNameConfirm'", StateButton.class);
    confirmView = view;
    view.setOnClickListener(new SettingNameConfirmClickListener(this,target));
    target.settingNameImg = Utils.findRequiredViewAsType(source, R.id.setting_name_img, "field 'settingNameImg'", ImageView.class);
    target.settingNameLayout = Utils.findRequiredViewAsType(source, R.id.setting_name_layout, "field 'settingNameLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingNameToolbar = null;
    target.settingNameInputEdt = null;
    target.settingNameSl = null;
    target.settingNameConfirm = null;
    target.settingNameImg = null;
    target.settingNameLayout = null;

    // Each listener is removed before the reference is dropped, so the views no longer reach this
    // binding or the activity through their listeners.
    uploadView.setOnClickListener(null);
    uploadView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

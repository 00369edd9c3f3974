/*
 * Binds SelectHobbyActivity's view fields from a root view and attaches a SelectHobbyClickListener
 * to the confirm button. It keeps that button so unbind can detach the listener and clear every
 * bound field.
 */
package com.vallanor.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.label.LabelsView;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.ui.binding.SelectHobbyClickListener;

public class SelectHobbyActivity_ViewBinding implements Unbinder {
  public SelectHobbyActivity target;

  public View confirmView;

  @UiThread
  public SelectHobbyActivity_ViewBinding(final SelectHobbyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the description
    // string names the field in that error.
    target.selectHobbyToolbar = Utils.findRequiredViewAsType(source, R.id.select_hobby_toolbar, "field 'selectHobbyToolbar'", BaseToolBar.class);
    target.selectHobbyLabel = Utils.findRequiredViewAsType(source, R.id.select_hobby_label, "field 'selectHobbyLabel'", LabelsView.class);
    target.selectHobbySl = Utils.findRequiredViewAsType(source, R.id.select_hobby_sl, "field 'selectHobbySl'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.select_hobby_confirm, "field 'selectHobbyConfirm' and method 'onConfirm'");
    target.selectHobbyConfirm = Utils.castView(view, R.id.select_hobby_confirm, "field 'selectHobbyConfirm'", StateButton.class);
    // Kept separately because unbind nulls target.selectHobbyConfirm but still needs this view to
    // remove its click listener.
    confirmView = view;
    view.setOnClickListener(new SelectHobbyClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectHobbyActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectHobbyToolbar = null;
    target.selectHobbyLabel = null;
    target.selectHobbySl = null;
    target.selectHobbyConfirm = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

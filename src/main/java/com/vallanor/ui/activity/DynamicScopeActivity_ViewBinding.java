/*
 * Connects a DynamicScopeActivity to its toolbar, two icons and two clickable rows found under a
 * root view, and undoes this in unbind. The rows are not stored on the activity; the binding keeps
 * them itself so unbind can remove the listeners it set. Each listener is built from this binding
 * and the activity.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import module.app.ui.listener.DynamicScopePrivateListener;
import module.app.ui.listener.DynamicScopeAllListener;

public class DynamicScopeActivity_ViewBinding implements Unbinder {
  public DynamicScopeActivity target;
  
  public View allLayoutView;
  
  public View privateLayoutView;
  
  @UiThread
  public DynamicScopeActivity_ViewBinding(final DynamicScopeActivity target, View source) {
    this.target = target;
    target.dynamicScopeToolbar = Utils.findRequiredViewAsType(source, R.id.dynamic_scope_toolbar, "field 'dynamicScopeToolbar'", BaseToolBar.class);
    target.dynamicScopeAllImg = Utils.findRequiredViewAsType(source, R.id.dynamic_scope_all_img, "field 'dynamicScopeAllImg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dynamic_scope_all_layout, "field 'dynamicScopeAllLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.dynamic_scope_all_layout, "field 'dynamicScopeAllLayout'", RelativeLayout.class);
    allLayoutView = view;
    view.setOnClickListener(new DynamicScopeAllListener(this,target));
    target.dynamicScopePrivateImg = Utils.findRequiredViewAsType(source, R.id.dynamic_scope_private_img, "field 'dynamicScopePrivateImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dynamic_scope_private_layout, "field 'dynamicScopePrivateLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.dynamic_scope_private_layout, "field 'dynamicScopePrivateLayout'", RelativeLayout.class);
    privateLayoutView = view;
    view.setOnClickListener(new DynamicScopePrivateListener(this,target));
  }
  
  @Override
  @CallSuper
  public void unbind() {
    DynamicScopeActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.dynamicScopeToolbar = null;
    target.dynamicScopeAllImg = null;
    target.dynamicScopePrivateImg = null;
    // Both row fields are set only in the constructor, so these calls assume it completed.
    allLayoutView.setOnClickListener(null);
    allLayoutView = null;
    privateLayoutView.setOnClickListener(null);
    privateLayoutView = null;
  }
}

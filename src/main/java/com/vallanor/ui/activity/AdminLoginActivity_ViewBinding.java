/*
 * Connects AdminLoginActivity's fields and clicks to its layout. The constructor looks up each
 * view by id in source, casts it and assigns it to the activity's field, and keeps the four
 * clickable views so it can give each one its own listener object built with this binding and the
 * target. unbind reverses this: it clears the activity's fields and the listeners and drops every
 * reference, and it can run only once.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.view.widget.button.StateButton;

import core.app.ui.callback.CodeLoginClickListener;
import core.app.ui.callback.LoginClickListener;
import core.app.ui.callback.ProtocolClickListener;
import core.app.ui.callback.RegisterClickListener;

public class AdminLoginActivity_ViewBinding implements Unbinder {
  public AdminLoginActivity target;

  public View registerView;

  public View loginView;

  public View codeLoginView;

  public View protocolView;

  @UiThread
  public AdminLoginActivity_ViewBinding(final AdminLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the id is missing from the layout, so a renamed layout
    // view breaks binding here rather than later.
    view = Utils.findRequiredView(source, R.id.login_admin_register, "field 'loginAdminRegister' and method 'onWidgetClick'");
    target.loginAdminRegister = Utils.castView(view, R.id.login_admin_register, "field 'loginAdminRegister'", TextView.class);
    registerView = view;
    view.setOnClickListener(new RegisterClickListener(this,target));
    target.loginAdminPhoneEdt = Utils.findRequiredViewAsType(source, R.id.login_admin_phone_edt, "field 'loginAdminPhoneEdt'", MaterialEditText.class);
    target.loginAdminPwEdt = Utils.findRequiredViewAsType(source, R.id.login_admin_pw_edt, "field 'loginAdminPwEdt'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.login_admin_login, "field 'loginAdminLogin' and method 'onWidgetClick'");
    target.loginAdminLogin = Utils.castView(view, R.id.login_admin_login, "field 'loginAdminLogin'", StateButton.class);
    loginView = view;
    view.setOnClickListener(new LoginClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.login_admin_code_login, "field 'loginAdminCodeLogin' and method 'onWidgetClick'");
    // The cast only checks the view type; the activity has no field for this view, so only the
    // click listener is kept.
    Utils.castView(view, R.id.login_admin_code_login, "field 'loginAdminCodeLogin'", TextView.class);
    codeLoginView = view;
    view.setOnClickListener(new CodeLoginClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.login_admin_protocol, "field 'loginAdminProtocol' and method 'onWidgetClick'");
    target.loginAdminProtocol = Utils.castView(view, R.id.login_admin_protocol, "field 'loginAdminProtocol'", TextView.class);
    protocolView = view;
    view.setOnClickListener(new ProtocolClickListener(this,target));
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminLoginActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears target before the field resets, so the state counts as unbound from here on.
    this.target = null;

    target.loginAdminRegister = null;
    target.loginAdminPhoneEdt = null;
    target.loginAdminPwEdt = null;
    target.loginAdminLogin = null;
    target.loginAdminProtocol = null;

    // Removing each listener drops that listener's references to this binding and the activity.
    registerView.setOnClickListener(null);
    registerView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    codeLoginView.setOnClickListener(null);
    codeLoginView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
  }
}

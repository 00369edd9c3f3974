/*
 * Binds six fields of CodeLoginActivity and attaches a separate click-listener class to each of
 * its five clickable views. Each listener is given both this binding and the activity. The two
 * input fields are only looked up and receive no listener. The five clickable views are kept in
 * fields so that unbind can remove their listeners. Calling unbind a second time throws, because
 * the first call nulls target.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.view.widget.button.StateButton;

import app.core.ui.activity.GetCodeClickListener;
import app.core.ui.activity.LoginClickListener;
import app.core.ui.activity.ProtocolClickListener;
import app.core.ui.activity.PwLoginClickListener;
import app.core.ui.activity.RegisterClickListener;

public class CodeLoginActivity_ViewBinding implements Unbinder {
  public CodeLoginActivity target;

  /**
   * Each of these five fields holds one clickable view only so unbind can later call
   * setOnClickListener(null) on it.
   */
  public View registerView;

  public View getCodeView;

  public View loginView;

  public View pwLoginView;

  public View protocolView;

  @UiThread
  public CodeLoginActivity_ViewBinding(final CodeLoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the exception thrown when the id is absent from
    // source or has the wrong type.
    view = Utils.findRequiredView(source, R.id.login_code_register, "field 'loginCodeRegister' and method 'onWidgetClick'");
    target.loginCodeRegister = Utils.castView(view, R.id.login_code_register, "field 'loginCodeRegister'", TextView.class);
    registerView = view;
    view.setOnClickListener(new RegisterClickListener(this, target));
    // The phone field gets no listener; its text changes are handled by the activity itself as a
    // TextWatcher.
    target.loginCodePhoneEdt = Utils.findRequiredViewAsType(source, R.id.login_code_phone_edt, "field 'loginCodePhoneEdt'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.login_code_get_code, "field 'loginCodeGetCode' and method 'onWidgetClick'");
    target.loginCodeGetCode = Utils.castView(view, R.id.login_code_get_code, "field 'loginCodeGetCode'", CountDownTextView.class);
    getCodeView = view;
    view.setOnClickListener(new GetCodeClickListener(this, target));
    target.loginCodeInputEdt = Utils.findRequiredViewAsType(source, R.id.login_code_input_edt, "field 'loginCodeInputEdt'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.login_code_login, "field 'loginCodeLogin' and method 'onWidgetClick'");
    target.loginCodeLogin = Utils.castView(view, R.id.login_code_login, "field 'loginCodeLogin'", StateButton.class);
    loginView = view;
    view.setOnClickListener(new LoginClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.login_code_pw_login, "field 'loginCodePwLogin' and method 'onWidgetClick'");
    // The cast result is discarded because the activity has no field for this view. Only the click
    // listener is kept.
    Utils.castView(view, R.id.login_code_pw_login, "field 'loginCodePwLogin'", TextView.class);
    pwLoginView = view;
    view.setOnClickListener(new PwLoginClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.login_code_protocol, "field 'loginCodeProtocol' and method 'onWidgetClick'");
    target.loginCodeProtocol = Utils.castView(view, R.id.login_code_protocol, "field 'loginCodeProtocol'", TextView.class);
    protocolView = view;
    view.setOnClickListener(new ProtocolClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeLoginActivity target = this.target;
    // A null target means bindings were already cleared. It is nulled before the fields, so any
    // later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginCodeRegister = null;
    target.loginCodePhoneEdt = null;
    target.loginCodeGetCode = null;
    target.loginCodeInputEdt = null;
    target.loginCodeLogin = null;
    target.loginCodeProtocol = null;

    // Removing each listener releases the listener's references to the activity and this binding.
    registerView.setOnClickListener(null);
    registerView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    pwLoginView.setOnClickListener(null);
    pwLoginView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
  }
}

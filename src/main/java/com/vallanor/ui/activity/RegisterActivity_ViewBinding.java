/*
 * Attaches RegisterActivity to the views of an inflated tree and detaches it again. The
 * constructor finds each required view by id, checks its type and stores it in the activity's
 * fields. Six clickable views also get a plain View reference here plus a listener that carries
 * this binding and the activity. It finally fills the activity's sexArray from resources. unbind
 * works only once: it nulls the activity's view fields, removes the six listeners and drops the
 * references kept here.
 */
package com.vallanor.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.view.widget.button.StateButton;

import lib.app.ui.listener.RegisterBirthdayClickListener;
import lib.app.ui.listener.RegisterBtnClickListener;
import lib.app.ui.listener.RegisterGetCodeClickListener;
import lib.app.ui.listener.RegisterLoginClickListener;
import lib.app.ui.listener.RegisterProtocolClickListener;
import lib.app.ui.listener.RegisterSexClickListener;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind nulls it, and that null makes a second unbind throw.
   */
  public RegisterActivity target;

  /**
   * These plain View copies exist so unbind can remove listeners; four of these views are also
   * stored typed on the activity, and the two layouts only here.
   */
  public View registerLogin;

  public View registerGetCode;

  public View registerBtn;

  public View registerProtocol;

  public View registerSexLayout;

  public View registerBirthdayLayout;

  /**
   * Must run on the main thread; each lookup throws if its id is missing from source or has the
   * wrong type, using the quoted description in the error.
   */
  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The same login view is stored twice: typed on the activity and as a plain View here for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.register_login, "field 'registerLogin' and method 'onWidgetClick'");
    target.registerLogin = Utils.castView(view, R.id.register_login, "field 'registerLogin'", TextView.class);
    registerLogin = view;
    view.setOnClickListener(new RegisterLoginClickListener(this, target));
    // The edit fields get no listener here; the activity adds its text watcher itself in
    // initViews.
    target.registerNameEdt = Utils.findRequiredViewAsType(source, R.id.register_name_edt, "field 'registerNameEdt'", MaterialEditText.class);
    target.registerPwEdt = Utils.findRequiredViewAsType(source, R.id.register_pw_edt, "field 'registerPwEdt'", MaterialEditText.class);
    target.registerPhoneEdt = Utils.findRequiredViewAsType(source, R.id.register_phone_edt, "field 'registerPhoneEdt'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.register_get_code, "field 'registerGetCode' and method 'onWidgetClick'");
    // The cast throws unless the view is a CountDownTextView, which onCodeSent and onDestroy rely
    // on.
    target.registerGetCode = Utils.castView(view, R.id.register_get_code, "field 'registerGetCode'", CountDownTextView.class);
    registerGetCode = view;
    view.setOnClickListener(new RegisterGetCodeClickListener(this, target));
    target.registerCodeEdt = Utils.findRequiredViewAsType(source, R.id.register_code_edt, "field 'registerCodeEdt'", MaterialEditText.class);
    target.registerInviteCodeEdt = Utils.findRequiredViewAsType(source, R.id.register_invite_code_edt, "field 'registerInviteCodeEdt'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onWidgetClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", StateButton.class);
    registerBtn = view;
    view.setOnClickListener(new RegisterBtnClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.register_protocol, "field 'registerProtocol' and method 'onWidgetClick'");
    target.registerProtocol = Utils.castView(view, R.id.register_protocol, "field 'registerProtocol'", TextView.class);
    registerProtocol = view;
    view.setOnClickListener(new RegisterProtocolClickListener(this, target));
    target.registerSex = Utils.findRequiredViewAsType(source, R.id.register_sex, "field 'registerSex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_sex_layout, "field 'registerSexLayout' and method 'onWidgetClick'");
    // The cast result is discarded because the activity has no field for this row; the call only
    // checks that it is a LinearLayout.
    Utils.castView(view, R.id.register_sex_layout, "field 'registerSexLayout'", LinearLayout.class);
    registerSexLayout = view;
    view.setOnClickListener(new RegisterSexClickListener(this, target));
    target.registerBirthday = Utils.findRequiredViewAsType(source, R.id.register_birthday, "field 'registerBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_birthday_layout, "field 'registerBirthdayLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.register_birthday_layout, "field 'registerBirthdayLayout'", LinearLayout.class);
    registerBirthdayLayout = view;
    view.setOnClickListener(new RegisterBirthdayClickListener(this, target));
    Context context = source.getContext();
    Resources res = context.getResources();
    // This is where the activity's sexArray is filled, from the source view's context; the sex
    // picker and its index both read this array.
    target.sexArray = res.getStringArray(R.array.sex);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so its fields can still be cleared after this.target is
    // nulled, which is what blocks a repeat call.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; sexArray and values such as sexIndex stay on the activity.
    target.registerLogin = null;
    target.registerNameEdt = null;
    target.registerPwEdt = null;
    target.registerPhoneEdt = null;
    target.registerGetCode = null;
    target.registerCodeEdt = null;
    target.registerInviteCodeEdt = null;
    target.registerBtn = null;
    target.registerProtocol = null;
    target.registerSex = null;
    target.registerBirthday = null;

    // Each listener is removed before its reference is dropped, so the view no longer holds a
    // listener that points back to this binding and the activity.
    registerLogin.setOnClickListener(null);
    registerLogin = null;
    registerGetCode.setOnClickListener(null);
    registerGetCode = null;
    registerBtn.setOnClickListener(null);
    registerBtn = null;
    registerProtocol.setOnClickListener(null);
    registerProtocol = null;
    registerSexLayout.setOnClickListener(null);
    registerSexLayout = null;
    registerBirthdayLayout.setOnClickListener(null);
    registerBirthdayLayout = null;
  }
}

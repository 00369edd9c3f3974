/*
 * Binds the code-inspect screen's toolbar, number text, code input, countdown text and refresh
 * layout onto the activity's fields, and routes clicks on the countdown text to a resend listener.
 * The constructor looks up each view by id in source and casts it to the field's type. The
 * countdown view is also kept in downTvView so that unbind can remove its click listener. unbind
 * works once: it nulls target first, so a second call throws IllegalStateException.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.edittext.CEditText;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import app.core.ui.activity.ReSendCodeClickListener;

public class CodeInspectActivity_ViewBinding implements Unbinder {
  public CodeInspectActivity target;

  /**
   * Raw reference to the countdown view, kept only so unbind can detach the click listener it
   * received in the constructor.
   */
  public View downTvView;

  @UiThread
  public CodeInspectActivity_ViewBinding(final CodeInspectActivity target, View source) {
    this.target = target;

    View view;
    target.codeInspectToolbar = Utils.findRequiredViewAsType(source, R.id.code_inspect_toolbar, "field 'codeInspectToolbar'", BaseToolBar.class);
    target.codeInspectNumber = Utils.findRequiredViewAsType(source, R.id.code_inspect_number, "field 'codeInspectNumber'", TextView.class);
    target.codeInspectEdt = Utils.findRequiredViewAsType(source, R.id.code_inspect_edt, "field 'codeInspectEdt'", CEditText.class);
    // Looked up as a plain View and cast separately, because the same view object is needed both
    // for the typed field and for setting the click listener.
    view = Utils.findRequiredView(source, R.id.code_inspect_down_tv, "field 'codeInspectDownTv' and method 'reSendCode'");
    target.codeInspectDownTv = Utils.castView(view, R.id.code_inspect_down_tv, "field 'codeInspectDownTv'", CountDownTextView.class);
    downTvView = view;
    // The listener is given both this binding and the activity.
    view.setOnClickListener(new ReSendCodeClickListener(this, target));
    target.codeInspectSl = Utils.findRequiredViewAsType(source, R.id.code_inspect_sl, "field 'codeInspectSl'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeInspectActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of
    // dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeInspectToolbar = null;
    target.codeInspectNumber = null;
    target.codeInspectEdt = null;
    target.codeInspectDownTv = null;
    target.codeInspectSl = null;

    // Detaching the listener drops the listener's references to this binding and to the activity.
    downTvView.setOnClickListener(null);
    downTvView = null;
  }
}

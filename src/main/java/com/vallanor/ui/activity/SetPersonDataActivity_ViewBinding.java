/*
 * Binds SetPersonDataActivity's views and attaches a SetPersonDataTextWatcher to the signature
 * field. It stores both the field and the watcher so unbind can remove that same watcher before
 * clearing the target's fields.
 */
package com.vallanor.ui.activity;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.ui.binding.SetPersonDataTextWatcher;

public class SetPersonDataActivity_ViewBinding implements Unbinder {
  public SetPersonDataActivity target;

  public View signatureEdtView;

  public TextWatcher signatureTextWatcher;

  @UiThread
  public SetPersonDataActivity_ViewBinding(final SetPersonDataActivity target, View source) {
    this.target = target;

    View view;
    target.setPersonDataToolbar = Utils.findRequiredViewAsType(source, R.id.set_person_data_toolbar, "field 'setPersonDataToolbar'", BaseToolBar.class);
    target.setPersonDataNameEdt = Utils.findRequiredViewAsType(source, R.id.set_person_data_name_edt, "field 'setPersonDataNameEdt'", MaterialEditText.class);
    // Found first as a plain View, so one reference serves the cast field, the watcher
    // registration and the later removal.
    view = Utils.findRequiredView(source, R.id.set_person_data_signature_edt, "field 'setPersonDataSignatureEdt' and method 'afterTextChanged'");
    target.setPersonDataSignatureEdt = Utils.castView(view, R.id.set_person_data_signature_edt, "field 'setPersonDataSignatureEdt'", EditText.class);
    signatureEdtView = view;
    // Kept in a field because removeTextChangedListener needs the same instance that was added.
    signatureTextWatcher = new SetPersonDataTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(signatureTextWatcher);
    target.setPersonDataSignatureLayout = Utils.findRequiredViewAsType(source, R.id.set_person_data_signature_layout, "field 'setPersonDataSignatureLayout'", RelativeLayout.class);
    target.setPersonDataRl = Utils.findRequiredViewAsType(source, R.id.set_person_data_rl, "field 'setPersonDataRl'", SmartRefreshLayout.class);
    // Lookups run in this order. The first missing or mistyped view throws with its description,
    // and fields later in the order stay unset.
    target.setPersonDataSignatureCount = Utils.findRequiredViewAsType(source, R.id.set_person_data_signature_count, "field 'setPersonDataSignatureCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPersonDataActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setPersonDataToolbar = null;
    target.setPersonDataNameEdt = null;
    target.setPersonDataSignatureEdt = null;
    target.setPersonDataSignatureLayout = null;
    target.setPersonDataRl = null;
    target.setPersonDataSignatureCount = null;

    ((TextView) signatureEdtView).removeTextChangedListener(signatureTextWatcher);
    // The watcher and view references are dropped only after the removal above, which needs both
    // of them.
    signatureTextWatcher = null;
    signatureEdtView = null;
  }
}

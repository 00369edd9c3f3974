/*
 * Attaches PersonDataActivity to the views of an inflated tree and later detaches it. The
 * constructor finds each required view by id and stores typed references in the activity's fields.
 * It keeps its own references to six clickable row layouts and gives each one a click listener
 * that carries this binding and the activity. It also loads the sex string array from resources.
 * unbind runs once: it clears the activity's view fields, removes the row listeners and drops the
 * row references, so the activity's view fields can only be used between construction and unbind.
 */
package com.vallanor.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.app.ui.listener.PersonDataBirthdayClickListener;
import lib.app.ui.listener.PersonDataImgClickListener;
import lib.app.ui.listener.PersonDataLabelClickListener;
import lib.app.ui.listener.PersonDataNameClickListener;
import lib.app.ui.listener.PersonDataSexClickListener;
import lib.app.ui.listener.PersonDataSignatureClickListener;

public class PersonDataActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets this to null, and a second unbind then throws
   * because of that null.
   */
  public PersonDataActivity target;

  /**
   * The row layouts are held here rather than on the activity, so that unbind can still reach them
   * to remove their click listeners.
   */
  public View personDataImgLayout;

  public View personDataNameLayout;

  public View personDataSexLayout;

  public View personDataBirthdayLayout;

  public View personDataSignatureLayout;

  public View personDataLabelLayout;

  /**
   * Must run on the main thread. Each findRequired lookup throws if its id is absent from source,
   * and the quoted description is used in that error message.
   */
  @UiThread
  public PersonDataActivity_ViewBinding(PersonDataActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each of the six clickable rows.
    View view;
    target.personDataToolbar = Utils.findRequiredViewAsType(source, R.id.person_data_toolbar, "field 'personDataToolbar'", BaseToolBar.class);
    target.personDataImg = Utils.findRequiredViewAsType(source, R.id.person_data_img, "field 'personDataImg'", ImageView.class);
    target.personDataName = Utils.findRequiredViewAsType(source, R.id.person_data_name, "field 'personDataName'", TextView.class);
    target.personDataSex = Utils.findRequiredViewAsType(source, R.id.person_data_sex, "field 'personDataSex'", TextView.class);
    target.personDataBirthday = Utils.findRequiredViewAsType(source, R.id.person_data_birthday, "field 'personDataBirthday'", TextView.class);
    target.personDataSignature = Utils.findRequiredViewAsType(source, R.id.person_data_signature, "field 'personDataSignature'", TextView.class);
    target.personDataRl = Utils.findRequiredViewAsType(source, R.id.person_data_rl, "field 'personDataRl'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.person_data_img_layout, "field 'personDataImgLayout' and method 'onWidgetClick'");
    // The cast result is discarded; the call only checks that the row is a RelativeLayout and
    // throws if it is not, while the field keeps the plain View type.
    Utils.castView(view, R.id.person_data_img_layout, "field 'personDataImgLayout'", RelativeLayout.class);
    personDataImgLayout = view;
    // The listener receives both this binding and the activity; per its description string, this
    // row belongs to the activity's onWidgetClick.
    view.setOnClickListener(new PersonDataImgClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.person_data_name_layout, "field 'personDataNameLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.person_data_name_layout, "field 'personDataNameLayout'", RelativeLayout.class);
    personDataNameLayout = view;
    view.setOnClickListener(new PersonDataNameClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.person_data_sex_layout, "field 'personDataSexLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.person_data_sex_layout, "field 'personDataSexLayout'", RelativeLayout.class);
    personDataSexLayout = view;
    view.setOnClickListener(new PersonDataSexClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.person_data_birthday_layout, "field 'personDataBirthdayLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.person_data_birthday_layout, "field 'personDataBirthdayLayout'", RelativeLayout.class);
    personDataBirthdayLayout = view;
    view.setOnClickListener(new PersonDataBirthdayClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.person_data_signature_layout, "field 'personDataSignatureLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.person_data_signature_layout, "field 'personDataSignatureLayout'", RelativeLayout.class);
    personDataSignatureLayout = view;
    view.setOnClickListener(new PersonDataSignatureClickListener(this, target));
    // The label text is looked up between the row bindings, so a missing label id throws after the
    // earlier fields and listeners are already set.
    target.personDataLabel = Utils.findRequiredViewAsType(source, R.id.person_data_label, "field 'personDataLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.person_data_label_layout, "field 'personDataLabelLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.person_data_label_layout, "field 'personDataLabelLayout'", RelativeLayout.class);
    personDataLabelLayout = view;
    view.setOnClickListener(new PersonDataLabelClickListener(this, target));
    // The array is read through the source view's context, so it follows that context's resource
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sexArray = res.getStringArray(R.array.sex);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first so its fields can still be cleared after this.target
    // is nulled, which is what guards against a second call.
    PersonDataActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; sexArray stays on the activity.
    target.personDataToolbar = null;
    target.personDataImg = null;
    target.personDataName = null;
    target.personDataSex = null;
    target.personDataBirthday = null;
    target.personDataSignature = null;
    target.personDataRl = null;
    target.personDataLabel = null;

    // Each listener is removed before its reference is dropped, so the row no longer holds a
    // listener that points back to this binding and the activity.
    personDataImgLayout.setOnClickListener(null);
    personDataImgLayout = null;
    personDataNameLayout.setOnClickListener(null);
    personDataNameLayout = null;
    personDataSexLayout.setOnClickListener(null);
    personDataSexLayout = null;
    personDataBirthdayLayout.setOnClickListener(null);
    personDataBirthdayLayout = null;
    personDataSignatureLayout.setOnClickListener(null);
    personDataSignatureLayout = null;
    personDataLabelLayout.setOnClickListener(null);
    personDataLabelLayout = null;
  }
}

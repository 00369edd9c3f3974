/*
 * Connects a FeedbackActivity to six views under a root view and removes the connection in unbind.
 * The message field gets a text watcher and the commit button a click listener, both built from
 * this binding and the activity. The binding keeps the views and the watcher it attached so unbind
 * can detach them.
 */
package com.vallanor.ui.activity;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.layout.XCDropDownLayout;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import module.app.ui.listener.FeedbackCommitListener;
import module.app.ui.listener.FeedbackInputWatcher;

public class FeedbackActivity_ViewBinding implements Unbinder {
  public FeedbackActivity target;
  
  public View inputView;
  
  /**
   * Kept so unbind can remove exactly this watcher, since removeTextChangedListener needs the same
   * object that was added.
   */
  public TextWatcher inputTextWatcher;
  
  public View commitView;
  
  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;
    target.feedBackToolbar = Utils.findRequiredViewAsType(source, R.id.feed_back_toolbar, "field 'feedBackToolbar'", BaseToolBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.feed_back_input_edt, "field 'feedBackInputEdt' and method 'onTextChanged'");
    target.feedBackInputEdt = Utils.castView(view, R.id.feed_back_input_edt, "field 'feedBackInputEdt'", EditText.class);
    inputView = view;
    inputTextWatcher = new FeedbackInputWatcher(this,target);
    ((TextView)view).addTextChangedListener(inputTextWatcher);
    target.feedBackRv = Utils.findRequiredViewAsType(source, R.id.feed_back_rv, "field 'feedBackRv'", DragRecyclerView.class);
    target.feedBackTypeLayout = Utils.findRequiredViewAsType(source, R.id.feed_back_type_layout, "field 'feedBackTypeLayout'", XCDropDownLayout.class);
    target.feedBackMobileEdt = Utils.findRequiredViewAsType(source, R.id.feed_back_mobile_edt, "field 'feedBackMobileEdt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feed_back_commit, "field 'feedBackCommit' and method 'onCommit'");
    target.feedBackCommit = Utils.castView(view, R.id.feed_back_commit, "field 'feedBackCommit'", StateButton.class);
    commitView = view;
    view.setOnClickListener(new FeedbackCommitListener(this,target));
  }
  
  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.feedBackToolbar = null;
    target.feedBackInputEdt = null;
    target.feedBackRv = null;
    target.feedBackTypeLayout = null;
    target.feedBackMobileEdt = null;
    target.feedBackCommit = null;
    ((TextView)inputView).removeTextChangedListener(inputTextWatcher);
    inputTextWatcher = null;
    inputView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}

/*
 * Binds UserMoreActivity's toolbar and refresh layout, and gives the block and report rows their
 * own click listeners, each built from this binding and the target. The two rows are only
 * type-checked as RelativeLayout and kept here, because the activity has no fields for them.
 * unbind clears the activity's fields and removes both listeners, and it throws if called a second
 * time.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.ui.listener.UserMorePullBlackClickListener;
import core.app.ui.listener.UserMoreReportClickListener;

public class UserMoreActivity_ViewBinding implements Unbinder {
  public UserMoreActivity target;

  public View pullBlackView;

  public View reportView;

  @UiThread
  public UserMoreActivity_ViewBinding(final UserMoreActivity target, View source) {
    this.target = target;

    View view;
    target.userMoreToolbar = Utils.findRequiredViewAsType(source, R.id.user_more_toolbar, "field 'userMoreToolbar'", BaseToolBar.class);
    // Throws if source has no view with this id, and names the quoted field in the message.
    view = Utils.findRequiredView(source, R.id.user_more_pull_black, "field 'userMorePullBlack' and method 'onWidgetClick'");
    Utils.castView(view, R.id.user_more_pull_black, "field 'userMorePullBlack'", RelativeLayout.class);
    pullBlackView = view;
    view.setOnClickListener(new UserMorePullBlackClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.user_more_report, "field 'userMoreReport' and method 'onWidgetClick'");
    Utils.castView(view, R.id.user_more_report, "field 'userMoreReport'", RelativeLayout.class);
    reportView = view;
    view.setOnClickListener(new UserMoreReportClickListener(this,target));
    target.userMoreSl = Utils.findRequiredViewAsType(source, R.id.user_more_sl, "field 'userMoreSl'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMoreToolbar = null;
    target.userMoreSl = null;

    // Listeners are removed before the references are dropped, so neither row keeps the binding or
    // the activity reachable.
    pullBlackView.setOnClickListener(null);
    pullBlackView = null;
    reportView.setOnClickListener(null);
    reportView = null;
  }
}

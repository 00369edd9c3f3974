/*
 * Binds the profile screen's views to UserDetailActivity and gives six clickable views their own
 * click listeners, each built from this binding and the target. The constructor looks up every
 * view in source by id. Seventeen views are stored on the activity's fields, while the back,
 * follow layout and fans layout views are only type-checked and kept here. unbind reverses both
 * steps, clearing the activity's fields and the listeners, and may run only once.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.like.ShineButton;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;

import core.app.ui.listener.UserDetailBackClickListener;
import core.app.ui.listener.UserDetailFansLayoutClickListener;
import core.app.ui.listener.UserDetailFollowClickListener;
import core.app.ui.listener.UserDetailFollowLayoutClickListener;
import core.app.ui.listener.UserDetailImgClickListener;
import core.app.ui.listener.UserDetailMenuClickListener;

public class UserDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind, so a second call finds it null and throws
   * IllegalStateException.
   */
  public UserDetailActivity target;

  /**
   * These six fields hold the clickable views so that unbind can remove their listeners. Three of
   * them, the back, follow layout and fans layout views, have no matching field on the activity.
   */
  public View backView;

  public View onFollowView;

  public View menuView;

  public View imgView;

  public View followLayoutView;

  public View fansLayoutView;

  @UiThread
  public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when source has no view with the id, and names the quoted field
    // in the message. A layout change that drops any of these views therefore fails here during
    // binding.
    target.userDetailName = Utils.findRequiredViewAsType(source, R.id.user_detail_name, "field 'userDetailName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_detail_back, "field 'userDetailBack' and method 'onWidgetClick'");
    // This castView only checks that the view is a LinearLayout. Its result is discarded, because
    // the activity has no field for the back view.
    Utils.castView(view, R.id.user_detail_back, "field 'userDetailBack'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new UserDetailBackClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.user_detail_on_follow, "field 'userDetailOnFollow' and method 'onWidgetClick'");
    // For views that are both activity fields and click targets, the same View is stored on the
    // activity and in the binding field on the next line.
    target.userDetailOnFollow = Utils.castView(view, R.id.user_detail_on_follow, "field 'userDetailOnFollow'", ShineButton.class);
    onFollowView = view;
    view.setOnClickListener(new UserDetailFollowClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.user_detail_menu, "field 'userDetailMenu' and method 'onWidgetClick'");
    target.userDetailMenu = Utils.castView(view, R.id.user_detail_menu, "field 'userDetailMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new UserDetailMenuClickListener(this,target));
    view = Utils.findRequiredView(source, R.id.user_detail_img, "field 'userDetailImg' and method 'onWidgetClick'");
    target.userDetailImg = Utils.castView(view, R.id.user_detail_img, "field 'userDetailImg'", ImageView.class);
    imgView = view;
    view.setOnClickListener(new UserDetailImgClickListener(this,target));
    target.userDetailName2 = Utils.findRequiredViewAsType(source, R.id.user_detail_name2, "field 'userDetailName2'", TextView.class);
    target.userDetailSexImg = Utils.findRequiredViewAsType(source, R.id.user_detail_sex_img, "field 'userDetailSexImg'", ImageView.class);
    target.userDetailAge = Utils.findRequiredViewAsType(source, R.id.user_detail_age, "field 'userDetailAge'", TextView.class);
    target.userDetailSexLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_sex_layout, "field 'userDetailSexLayout'", LinearLayout.class);
    target.userDetailReleaseCount = Utils.findRequiredViewAsType(source, R.id.user_detail_release_count, "field 'userDetailReleaseCount'", TextView.class);
    target.userDetailActive = Utils.findRequiredViewAsType(source, R.id.user_detail_active, "field 'userDetailActive'", TextView.class);
    target.userDetailSignature = Utils.findRequiredViewAsType(source, R.id.user_detail_signature, "field 'userDetailSignature'", TextView.class);
    target.userDetailFollow = Utils.findRequiredViewAsType(source, R.id.user_detail_follow, "field 'userDetailFollow'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_detail_follow_layout, "field 'userDetailFollowLayout' and method 'onWidgetClick'");
    // Type check only, as for the back view; the follow layout is reached only through
    // followLayoutView.
    Utils.castView(view, R.id.user_detail_follow_layout, "field 'userDetailFollowLayout'", LinearLayout.class);
    followLayoutView = view;
    view.setOnClickListener(new UserDetailFollowLayoutClickListener(this,target));
    target.userDetailFans = Utils.findRequiredViewAsType(source, R.id.user_detail_fans, "field 'userDetailFans'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_detail_fans_layout, "field 'userDetailFansLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.user_detail_fans_layout, "field 'userDetailFansLayout'", LinearLayout.class);
    fansLayoutView = view;
    view.setOnClickListener(new UserDetailFansLayoutClickListener(this,target));
    // The list, the refresh layout, its header and its footer are all bound here, because
    // initViews and showUserDetail use them together.
    target.userDetailRv = Utils.findRequiredViewAsType(source, R.id.user_detail_rv, "field 'userDetailRv'", RecyclerView.class);
    target.userDetailSl = Utils.findRequiredViewAsType(source, R.id.user_detail_sl, "field 'userDetailSl'", SmartRefreshLayout.class);
    target.userDetailHeader = Utils.findRequiredViewAsType(source, R.id.user_detail_header, "field 'userDetailHeader'", ClassicsHeader.class);
    target.userDetailFooter = Utils.findRequiredViewAsType(source, R.id.user_detail_footer, "field 'userDetailFooter'", BallPulseFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same 17 fields that the constructor filled, so the activity keeps no references
    // to views after unbinding.
    target.userDetailName = null;
    target.userDetailOnFollow = null;
    target.userDetailMenu = null;
    target.userDetailImg = null;
    target.userDetailName2 = null;
    target.userDetailSexImg = null;
    target.userDetailAge = null;
    target.userDetailSexLayout = null;
    target.userDetailReleaseCount = null;
    target.userDetailActive = null;
    target.userDetailSignature = null;
    target.userDetailFollow = null;
    target.userDetailFans = null;
    target.userDetailRv = null;
    target.userDetailSl = null;
    target.userDetailHeader = null;
    target.userDetailFooter = null;

    // Each listener is removed before the view reference is dropped, so the views no longer reach
    // this binding or the activity through their listeners.
    backView.setOnClickListener(null);
    backView = null;
    onFollowView.setOnClickListener(null);
    onFollowView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    imgView.setOnClickListener(null);
    imgView = null;
    followLayoutView.setOnClickListener(null);
    followLayoutView = null;
    fansLayoutView.setOnClickListener(null);
    fansLayoutView = null;
  }
}

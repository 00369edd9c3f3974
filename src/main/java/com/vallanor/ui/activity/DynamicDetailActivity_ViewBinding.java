/*
 * Wires a DynamicDetailActivity to the views inside a given root view and later releases them. The
 * constructor looks up each required id under source, stores most of the results in the activity's
 * fields, attaches click listeners that are given both this binding and the activity, and loads
 * the report string array from resources. unbind must run at most once and only after the
 * constructor; it clears the activity's view fields, detaches the four click listeners and drops
 * the binding's own references.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.vallanor.ui.widget.like.ShineButton;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.widget.textview.ExpandTextView;

import module.app.ui.listener.DynamicDetailBackListener;
import module.app.ui.listener.DynamicDetailFollowListener;
import module.app.ui.listener.DynamicDetailMenuListener;
import module.app.ui.listener.DynamicDetailUserListener;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this object calls unbind to undo the wiring
 * done in the constructor.
 */
public class DynamicDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  public DynamicDetailActivity target;
  
  /**
   * The back and user-layout views are not stored on the activity, so these binding fields are the
   * only references unbind has for removing their listeners.
   */
  public View backView;
  
  public View followView;
  
  public View menuView;
  
  public View userLayoutView;
  
  @UiThread
  public DynamicDetailActivity_ViewBinding(final DynamicDetailActivity target, View source) {
    this.target = target;
    target.dynamicDetailUserImg = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_user_img, "field 'dynamicDetailUserImg'", ImageView.class);
    target.dynamicDetailUserName = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_user_name, "field 'dynamicDetailUserName'", TextView.class);
    target.dynamicDetailUserSex = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_user_sex, "field 'dynamicDetailUserSex'", ImageView.class);
    target.dynamicDetailUserLevel = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_user_level, "field 'dynamicDetailUserLevel'", TextView.class);
    target.dynamicDetailMemberLayout = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_member_layout, "field 'dynamicDetailMemberLayout'", LinearLayout.class);
    target.dynamicDetailUserAutograph = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_user_autograph, "field 'dynamicDetailUserAutograph'", TextView.class);
    target.dynamicDetailContent = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_content, "field 'dynamicDetailContent'", ExpandTextView.class);
    target.dynamicDetailImg = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_img, "field 'dynamicDetailImg'", LGNineGridView.class);
    target.dynamicDetailTime = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_time, "field 'dynamicDetailTime'", TextView.class);
    target.dynamicDetailLikeBtn = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_like_btn, "field 'dynamicDetailLikeBtn'", ShineButton.class);
    target.dynamicDetailLikeCount = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_like_count, "field 'dynamicDetailLikeCount'", TextView.class);
    target.dynamicDetailViewCount = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_view_count, "field 'dynamicDetailViewCount'", TextView.class);
    target.dynamicDetailAddress = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_address, "field 'dynamicDetailAddress'", TextView.class);
    View view;
    // Each clickable view goes through the same steps: find it, check its class, remember it in a
    // binding field for unbind, then attach a listener built from this binding and the activity.
    view = Utils.findRequiredView(source, R.id.dynamic_detail_back, "field 'dynamicDetailBack' and method 'onWidgetClick'");
    Utils.castView(view, R.id.dynamic_detail_back, "field 'dynamicDetailBack'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DynamicDetailBackListener(this,target));
    view = Utils.findRequiredView(source, R.id.dynamic_detail_follow, "field 'dynamicDetailFollow' and method 'onWidgetClick'");
    target.dynamicDetailFollow = Utils.castView(view, R.id.dynamic_detail_follow, "field 'dynamicDetailFollow'", ShineButton.class);
    followView = view;
    view.setOnClickListener(new DynamicDetailFollowListener(this,target));
    view = Utils.findRequiredView(source, R.id.dynamic_detail_menu, "field 'dynamicDetailMenu' and method 'onWidgetClick'");
    target.dynamicDetailMenu = Utils.castView(view, R.id.dynamic_detail_menu, "field 'dynamicDetailMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DynamicDetailMenuListener(this,target));
    Utils.findRequiredViewAsType(source, R.id.dynamic_detail_title_layout, "field 'dynamicDetailTitleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.dynamic_detail_user_layout, "field 'dynamicDetailUserLayout' and method 'onWidgetClick'");
    Utils.castView(view, R.id.dynamic_detail_user_layout, "field 'dynamicDetailUserLayout'", LinearLayout.class);
    userLayoutView = view;
    view.setOnClickListener(new DynamicDetailUserListener(this,target));
    target.dynamicDetailSl = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_sl, "field 'dynamicDetailSl'", SmartRefreshLayout.class);
    target.dynamicDetailHeader = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_header, "field 'dynamicDetailHeader'", ClassicsHeader.class);
    target.dynamicDetailFooter = Utils.findRequiredViewAsType(source, R.id.dynamic_detail_footer, "field 'dynamicDetailFooter'", BallPulseFooter.class);
    Utils.findRequiredViewAsType(source, R.id.info_detail_title, "field 'infoDetailTitle'", TextView.class);
    // Not a view: the string array is read from the resources of source's context, and unbind
    // leaves this field untouched.
    target.reportArray = source.getContext().getResources().getStringArray(R.array.report_array);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local before nulling the field, so the rest of the method can still clear
    // the activity's fields.
    DynamicDetailActivity target = this.target;
    // A second call to unbind arrives here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.dynamicDetailUserImg = null;
    target.dynamicDetailUserName = null;
    target.dynamicDetailUserSex = null;
    target.dynamicDetailUserLevel = null;
    target.dynamicDetailMemberLayout = null;
    target.dynamicDetailUserAutograph = null;
    target.dynamicDetailContent = null;
    target.dynamicDetailImg = null;
    target.dynamicDetailTime = null;
    target.dynamicDetailLikeBtn = null;
    target.dynamicDetailLikeCount = null;
    target.dynamicDetailViewCount = null;
    target.dynamicDetailAddress = null;
    target.dynamicDetailFollow = null;
    target.dynamicDetailMenu = null;
    target.dynamicDetailSl = null;
    target.dynamicDetailHeader = null;
    target.dynamicDetailFooter = null;
    // These four fields are set only in the constructor, so removing the listeners assumes it
    // finished. Setting null drops the listeners that were built with this binding and the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    followView.setOnClickListener(null);
    followView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    userLayoutView.setOnClickListener(null);
    userLayoutView = null;
  }
}

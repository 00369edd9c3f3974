/*
 * Binds the three views FeedbackRecordActivity needs from its layout and clears them again. The
 * constructor looks up each id in source and stores the view in the matching public field of
 * target, and unbind nulls those fields.
 */
package com.vallanor.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

public class FeedbackRecordActivity_ViewBinding implements Unbinder {
  public FeedbackRecordActivity target;

  @UiThread
  public FeedbackRecordActivity_ViewBinding(FeedbackRecordActivity target, View source) {
    this.target = target;

    // Each lookup is a required one, so a layout lacking the id or holding a view of another type
    // fails here instead of leaving a null field.
    target.feedBackRecordToolbar = Utils.findRequiredViewAsType(source, R.id.feed_back_record_toolbar, "field 'feedBackRecordToolbar'", BaseToolBar.class);
    target.feedBackRecordRv = Utils.findRequiredViewAsType(source, R.id.feed_back_record_rv, "field 'feedBackRecordRv'", RecyclerView.class);
    target.feedBackRecordSl = Utils.findRequiredViewAsType(source, R.id.feed_back_record_sl, "field 'feedBackRecordSl'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackRecordActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedBackRecordToolbar = null;
    target.feedBackRecordRv = null;
    target.feedBackRecordSl = null;
  }
}

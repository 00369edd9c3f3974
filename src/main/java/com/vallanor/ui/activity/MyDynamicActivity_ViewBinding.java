/*
 * Binds MyDynamicActivity's toolbar, list, refresh layout, header and footer from its layout, and
 * clears them on unbind. The header and footer bound here are the ones initViews installs on the
 * refresh layout.
 */
package com.vallanor.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

public class MyDynamicActivity_ViewBinding implements Unbinder {
  public MyDynamicActivity target;

  @UiThread
  public MyDynamicActivity_ViewBinding(MyDynamicActivity target, View source) {
    this.target = target;

    target.myDynamicToolbar = Utils.findRequiredViewAsType(source, R.id.my_dynamic_toolbar, "field 'myDynamicToolbar'", BaseToolBar.class);
    target.myDynamicRv = Utils.findRequiredViewAsType(source, R.id.my_dynamic_rv, "field 'myDynamicRv'", RecyclerView.class);
    target.myDynamicSl = Utils.findRequiredViewAsType(source, R.id.my_dynamic_sl, "field 'myDynamicSl'", SmartRefreshLayout.class);
    // These are required lookups, so a missing id or a view of another class fails binding instead
    // of leaving a null field for initViews to use.
    target.myDynamicHeader = Utils.findRequiredViewAsType(source, R.id.my_dynamic_header, "field 'myDynamicHeader'", ClassicsHeader.class);
    target.myDynamicFooter = Utils.findRequiredViewAsType(source, R.id.my_dynamic_footer, "field 'myDynamicFooter'", BallPulseFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDynamicActivity target = this.target;
    // target is cleared first, so a repeated unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myDynamicToolbar = null;
    target.myDynamicRv = null;
    target.myDynamicSl = null;
    target.myDynamicHeader = null;
    target.myDynamicFooter = null;
  }
}

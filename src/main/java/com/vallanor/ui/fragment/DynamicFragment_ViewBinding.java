/*
 * ButterKnife binding for DynamicFragment. The constructor assigns the list, the refresh layout,
 * the header and the footer from the inflated view, and loads the report_names array into
 * reportArray. unbind clears the view fields and throws if it is called twice.
 */
package com.vallanor.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.widget.recycler.SimpleRecyclerView;

public class DynamicFragment_ViewBinding implements Unbinder {
  public DynamicFragment target;

  @UiThread
  public DynamicFragment_ViewBinding(DynamicFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type.
    target.squareDynamicRv = Utils.findRequiredViewAsType(source, R.id.square_dynamic_rv, "field 'squareDynamicRv'", SimpleRecyclerView.class);
    target.squareDynamicSl = Utils.findRequiredViewAsType(source, R.id.square_dynamic_sl, "field 'squareDynamicSl'", SmartRefreshLayout.class);
    target.squareDynamicHeader = Utils.findRequiredViewAsType(source, R.id.square_dynamic_header, "field 'squareDynamicHeader'", ClassicsHeader.class);
    target.squareDynamicFooter = Utils.findRequiredViewAsType(source, R.id.square_dynamic_footer, "field 'squareDynamicFooter'", BallPulseFooter.class);
    // The string arrays come from the resources of the bound view's context.
    Context context = source.getContext();
    Resources res = context.getResources();
    res.getStringArray(R.array.square_top_bar);
    target.reportArray = res.getStringArray(R.array.report_names);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail the check above.
    this.target = null;

    // reportArray keeps its value; only the view fields are cleared.
    target.squareDynamicRv = null;
    target.squareDynamicSl = null;
    target.squareDynamicHeader = null;
    target.squareDynamicFooter = null;
  }
}

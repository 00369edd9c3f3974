/*
 * Fills MyFollowActivity's five view fields from a layout and clears them again. The constructor
 * finds each view by id under source and casts it to the field's type, failing on a missing or
 * mistyped view; unbind nulls the fields and throws if called a second time.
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

public class MyFollowActivity_ViewBinding implements Unbinder {
    public MyFollowActivity target;

    @UiThread
    public MyFollowActivity_ViewBinding(MyFollowActivity target, View source) {
        this.target = target;

        // Ids and types mirror the @BindView fields of MyFollowActivity; the quoted name is what
        // an error message reports.
        target.myFollowToolbar = Utils.findRequiredViewAsType(source, R.id.my_follow_toolbar, "field 'myFollowToolbar'", BaseToolBar.class);
        target.myFollowRv = Utils.findRequiredViewAsType(source, R.id.my_follow_rv, "field 'myFollowRv'", RecyclerView.class);
        target.myFollowSl = Utils.findRequiredViewAsType(source, R.id.my_follow_sl, "field 'myFollowSl'", SmartRefreshLayout.class);
        target.myFollowHeader = Utils.findRequiredViewAsType(source, R.id.my_follow_header, "field 'myFollowHeader'", ClassicsHeader.class);
        target.myFollowFooter = Utils.findRequiredViewAsType(source, R.id.my_follow_footer, "field 'myFollowFooter'", BallPulseFooter.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFollowActivity target = this.target;
        // target is cleared before the fields, so a repeated unbind is caught and the binding
        // drops its reference to the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myFollowToolbar = null;
        target.myFollowRv = null;
        target.myFollowSl = null;
        target.myFollowHeader = null;
        target.myFollowFooter = null;
    }
}

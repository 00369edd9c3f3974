/*
 * Fills MyFansActivity's five view fields from a layout and clears them again. The constructor
 * looks each view up by id under source and casts it to the field's type, failing if a view is
 * missing or of another type; unbind nulls the fields and may be called only once.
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

public class MyFansActivity_ViewBinding implements Unbinder {
    public MyFansActivity target;

    @UiThread
    public MyFansActivity_ViewBinding(MyFansActivity target, View source) {
        this.target = target;

        // Ids and types must match the @BindView fields in MyFansActivity; the quoted field name
        // is what an error reports if a lookup fails.
        target.myFansToolbar = Utils.findRequiredViewAsType(source, R.id.my_fans_toolbar, "field 'myFansToolbar'", BaseToolBar.class);
        target.myFansRv = Utils.findRequiredViewAsType(source, R.id.my_fans_rv, "field 'myFansRv'", RecyclerView.class);
        target.myFansSl = Utils.findRequiredViewAsType(source, R.id.my_fans_sl, "field 'myFansSl'", SmartRefreshLayout.class);
        target.myFansHeader = Utils.findRequiredViewAsType(source, R.id.my_fans_header, "field 'myFansHeader'", ClassicsHeader.class);
        target.myFansFooter = Utils.findRequiredViewAsType(source, R.id.my_fans_footer, "field 'myFansFooter'", BallPulseFooter.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFansActivity target = this.target;
        // A second unbind throws; target is cleared before the fields so the binding no longer
        // holds the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myFansToolbar = null;
        target.myFansRv = null;
        target.myFansSl = null;
        target.myFansHeader = null;
        target.myFansFooter = null;
    }
}

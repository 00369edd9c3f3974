/*
 * Binds ReportSuccessActivity's toolbar and refresh layout by id. findRequiredViewAsType fails
 * when a view is missing or of the wrong type. unbind nulls both fields and can run only once.
 */
package com.vallanor.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

public class ReportSuccessActivity_ViewBinding implements Unbinder {
    public ReportSuccessActivity target;

    @UiThread
    public ReportSuccessActivity_ViewBinding(ReportSuccessActivity target, View source) {
        this.target = target;

        target.reportSuccessToolbar = Utils.findRequiredViewAsType(source, R.id.report_success_toolbar, "field 'reportSuccessToolbar'", BaseToolBar.class);
        target.reportSuccessSl = Utils.findRequiredViewAsType(source, R.id.report_success_sl, "field 'reportSuccessSl'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportSuccessActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws IllegalStateException
        // instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reportSuccessToolbar = null;
        target.reportSuccessSl = null;
    }

}

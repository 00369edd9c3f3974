/*
 * Binds ReportActivity's six view fields from the inflated layout with ButterKnife's Utils
 * lookups. The submit button is stored and also given a CommitClickListener that holds this
 * binding and the activity. unbind nulls every field and removes that listener.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.app.ui.listener.CommitClickListener;

public class ReportActivity_ViewBinding implements Unbinder {
    public ReportActivity target;

    /**
     * Kept so unbind can detach the click listener from the submit button.
     */
    public View commitView;

    @UiThread
    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        this.target = target;

        View view;
        target.reportToolbar = Utils.findRequiredViewAsType(source, R.id.report_toolbar, "field 'reportToolbar'", BaseToolBar.class);
        target.reportRv = Utils.findRequiredViewAsType(source, R.id.report_rv, "field 'reportRv'", RecyclerView.class);
        target.reportSl = Utils.findRequiredViewAsType(source, R.id.report_sl, "field 'reportSl'", SmartRefreshLayout.class);
        target.reportReasonEdt = Utils.findRequiredViewAsType(source, R.id.report_reason_edt, "field 'reportReasonEdt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.report_commit, "field 'reportCommit' and method 'onCommitReport'");
        // castView checks that the view found by findRequiredView is a StateButton before storing
        // it.
        target.reportCommit = Utils.castView(view, R.id.report_commit, "field 'reportCommit'", StateButton.class);
        commitView = view;
        // CommitClickListener gets this binding and the activity.
        view.setOnClickListener(new CommitClickListener(this, target));
        target.reportTitle = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'reportTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportActivity target = this.target;
        // target is cleared first, so a second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reportToolbar = null;
        target.reportRv = null;
        target.reportSl = null;
        target.reportReasonEdt = null;
        target.reportCommit = null;
        target.reportTitle = null;

        // The listener is removed before the reference is cleared, so the button no longer holds
        // the activity.
        commitView.setOnClickListener(null);
        commitView = null;
    }

}

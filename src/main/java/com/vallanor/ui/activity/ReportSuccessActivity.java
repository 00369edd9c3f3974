/*
 * Confirmation screen shown after a report is sent. Its refresh layout has both pull gestures
 * turned off, and the toolbar's left text closes it.
 */
package com.vallanor.ui.activity;

import butterknife.BindView;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

/**
 * 提交举报成功后显示
 */
public class ReportSuccessActivity extends BaseActivity {

    @BindView(R.id.report_success_toolbar)
    public BaseToolBar reportSuccessToolbar;
    @BindView(R.id.report_success_sl)
    public SmartRefreshLayout reportSuccessSl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_success;
    }

    @Override
    public void initViews() {
        // Neither swipe direction triggers a refresh or a load.
        reportSuccessSl.setEnableRefresh(false);
        reportSuccessSl.setEnableLoadMore(false);
    }

    @Override
    public void initEvents() {
        reportSuccessToolbar.setLeftTextOnClickListener(v -> finish());
    }

}

/*
 * Report screen for a post (type 1) or a user (type 2). It reads report_type and report_id from
 * the intent extras, sets the titles, and asks the presenter's model for reason strings.
 * showReportItems turns those strings into a list where checking one row unchecks the rest and
 * enables the submit button. Submitting sends the id, type, checked title and typed reason. On
 * success it posts BusEvent 9 for posts, opens ReportSuccessActivity and finishes. The loading
 * dialog is created on submit, so showLoading and hideLoading rely on a submit having happened.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.adapter.recview.ReportListRecViewAdapter;
import com.vallanor.bean.ReportListBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.app.event.BusEvent;
import com.app.event.DynamicEventData;
import common.app.mvp.view.ReportView;
import common.app.mvp.presenter.ReportItemsTask;
import common.app.mvp.presenter.ReportPresenter;
import common.app.mvp.presenter.SubmitReportTask;
import lib.kit.AlertDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报页
 */
public class ReportActivity extends MvpActivity<ReportPresenter, ReportView> implements ReportView {

    @BindView(R.id.report_toolbar)
    public BaseToolBar reportToolbar;
    @BindView(R.id.report_rv)
    public RecyclerView reportRv;
    @BindView(R.id.report_sl)
    public SmartRefreshLayout reportSl;
    @BindView(R.id.report_reason_edt)
    public EditText reportReasonEdt;
    @BindView(R.id.report_commit)
    public StateButton reportCommit;
    @BindView(R.id.report_title)
    public TextView reportTitle;

    /**
     * -1 until the extras are read. When extras exist but lack a key, Bundle.getInt yields 0
     * instead.
     */
    public int reportType = -1;
    public int reportId = -1;
    /**
     * Null until showReportItems runs.
     */
    public List<ReportListBean> reportItems;
    /**
     * A new dialog is built on every submit.
     */
    public AlertDialogBuilder loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initViews() {
        // Both pull gestures are off; the list is filled once by showReportItems.
        reportSl.setEnableLoadMore(false);
        reportSl.setEnableRefresh(false);
        // With adjustPan the window shifts so the reason box stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle bundle = getIntentExtras();
        // Without extras, neither the titles nor the report items are requested.
        if (bundle != null) {
            reportType = bundle.getInt("report_type");
            // Types other than 1 and 2 keep the layout's default titles.
            if (reportType == 1) {
                reportToolbar.setTitleText(getString(R.string.report_dynamic_title));
                reportTitle.setText(getString(R.string.report_reason_title, getString(R.string.report_target_dynamic)));
            } else if (reportType == 2) {
                reportToolbar.setTitleText(getString(R.string.report_user_title));
                reportTitle.setText(getString(R.string.report_reason_title, getString(R.string.report_target_user)));
            }
            reportId = bundle.getInt("report_id");
            ReportPresenter presenter = this.presenter;
            // presenter.view is set from getView() when still null, before the ReportItemsTask is
            // handed to the model.
            if (presenter.view == null) {
                presenter.view = presenter.getView();
            }
            ReportItemsTask task = new ReportItemsTask(presenter);
            presenter.model.loadReportItems(task);
        }
    }

    @Override
    public void initEvents() {
        reportToolbar.setLeftTextOnClickListener(v -> finish());
    }

    @OnClick(R.id.report_commit)
    public void onCommitReport(View view) {
        String reportTitle = "";
        // The last checked bean's title wins; under the single-check rule that is the chosen one,
        // and with none checked "" is sent.
        for (ReportListBean bean : reportItems) {
            if (bean.isChecked()) {
                reportTitle = bean.getTitle();
            }
        }
        String reason = getTrimmedText(reportReasonEdt);
        // Stored in the field so the view's showLoading and hideLoading act on this same dialog.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        loadingDialog = new AlertDialogBuilder(builder);
        ReportPresenter presenter = this.presenter;
        if (presenter.view == null) {
            presenter.view = presenter.getView();
        }
        // SubmitReportTask gets the presenter and its view.
        SubmitReportTask task = new SubmitReportTask(presenter, presenter.view);
        presenter.model.submitReport(task, reportId, reportType, reportTitle, reason);
    }

    @Override
    public void showReportItems(List<String> itemTitles) {
        // Rebuilt on every call, with every item starting unchecked.
        reportItems = new ArrayList<>();
        for (String title : itemTitles) {
            ReportListBean bean = new ReportListBean();
            bean.setTitle(title);
            bean.setChecked(false);
            reportItems.add(bean);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, 0);
        ReportListRecViewAdapter adapter = new ReportListRecViewAdapter(context, reportItems);
        reportRv.addItemDecoration(spaceItemDecoration);
        reportRv.setLayoutManager(layoutManager);
        reportRv.setAdapter(adapter);
        // The checked flag is ignored: tapping position 2 of 4 gives [false, false, true, false],
        // and tapping a checked row keeps it checked. After any tap on a listed row the button
        // ends up enabled.
        adapter.setOnCheckChangeListener((position, checked) -> {
            // 设置当前 position 的选中情况。
            for (int i = 0; i < reportItems.size(); i++) {
                ReportListBean bean = reportItems.get(i);
                bean.setChecked(i == position);
                reportItems.set(i, bean);
            }
            // 刷新列表。
            adapter.setData(reportItems);
            boolean startEnable = false;
            for (ReportListBean checkBean : reportItems) {
                if (checkBean.isChecked()) {
                    startEnable = true;
                    break;
                }
            }
            reportCommit.setEnabled(startEnable);
        });
    }

    @Override
    public ReportPresenter createPresenter() {
        return new ReportPresenter();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void showSubmitError(String msg) {
        showToast(msg);
    }

    @Override
    public void onReportSuccess(String data) {
        // Only post reports post event 9; user reports go straight to the success screen.
        if (reportType == 1) {
            // The reported dynamic's id, so every square page drops that row (not its last click).
            DynamicEventData eventData = new DynamicEventData();
            eventData.dynamicId = reportId;
            EventBus.getDefault().post(new BusEvent(9, eventData));
        }
        openActivity(ReportSuccessActivity.class);
        finish();
    }

}

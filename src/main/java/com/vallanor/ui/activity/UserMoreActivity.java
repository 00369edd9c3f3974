/*
 * Offers two actions on another user, blocking and reporting, on a screen where refresh and
 * load-more are turned off. The user id comes from the "user_id" extra that UserDetailActivity
 * passes in. Blocking first asks for confirmation, then creates the waiting dialog, then calls the
 * presenter. The view methods below show or dismiss that dialog, and showConfirmDialog posts a
 * type 3 event. Reporting opens ReportActivity with the user id and a report type of 2.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.app.event.BusEvent;
import core.app.mvp.presenter.UserMorePresenter;
import lib.kit.ToastUtils;
import core.app.mvp.view.UserMoreView;
import lib.kit.AlertDialogBuilder;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户更多功能
 */
public class UserMoreActivity extends MvpActivity<UserMorePresenter, UserMoreView>
    implements  UserMoreView{

    //region 变量及常量
    public int userId = -1;
    /**
     * Null until the block confirmation runs. showDialog and hideDialog both use it, so they
     * depend on that step having happened first.
     */
    public AlertDialogBuilder dialog;
    @BindView(R.id.user_more_toolbar)
    public BaseToolBar userMoreToolbar;
    @BindView(R.id.user_more_sl)
    public SmartRefreshLayout userMoreSl;
    //endregion 变量

    /**
     * region   开放的方法
     *
     * */
   @Override
    public int getLayoutId() {
        return R.layout.activity_user_more;
    }

    @Override
    public UserMorePresenter createPresenter() {
        return new UserMorePresenter();
    }



    @Override
    public void initViews() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            // userId stays -1 only when there are no extras at all; Bundle.getInt returns 0 for a
            // missing key.
            userId = bundle.getInt("user_id");
        }
        userMoreSl.setEnableLoadMore(false);
        userMoreSl.setEnableRefresh(false);
    }

    @Override
    public void initEvents() {
        userMoreToolbar.setLeftTextOnClickListener(view -> {
            finish();
        });

    }



    @OnClick({R.id.user_more_pull_black, R.id.user_more_report})
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.user_more_pull_black:
                //确认拉黑
                showMessageResDialogCustom(R.string.confirm_block_user, (dialogInterface, which) -> {
                    //拉黑操作
                    AlertDialogBuilder.Builder customDialog =
                        new AlertDialogBuilder.Builder(this);
                    dialog = new AlertDialogBuilder(customDialog);
                    // The dialog is assigned before pullBlack, so it already exists if showDialog
                    // is called during the request.
                    presenter.pullBlack(userId, 2);
                });
                break;
            case R.id.user_more_report:
                //举报
                openActivityWithExtras(ReportActivity.class, new Pair[]{new Pair<>("report_type", 2),
                    new Pair<>("report_id", userId)});
                break;
            default:
                break;
        }

    }

    @Override
    public void showConfirmDialog(String msg) {
        showMessageResDialogWithListener(R.string.user_blocked,
            (dialog, which) -> {
            // Posts event type 3 only when the notice's listener fires, not as soon as the notice
            // is shown.
            EventBus.getDefault().post(new BusEvent(3));
        });
    }

    @Override
    public void showError(String message) {
        showMessageDialog(message);
    }

    /**
     * 成功后请求网络时,想加载的dialog
     */
    @Override
    public void hideDialog() {
        dialog.dismiss();
    }

    /**
     * 等待网络请求时,想加载的dialog
     */
    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showInfo(this, message);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showNormal(this, message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtils.showWarning(this, message);
    }

    @Override
    public void showFailure(String message) {
        ToastUtils.showError(this, message);
    }


}

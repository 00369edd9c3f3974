/*
 * Runs the phone-and-password login screen. initViews picks a dialog from the "type" extra,
 * colours part of two text views, caps both inputs and makes this activity their text watcher, so
 * afterTextChanged enables the login button only when both fields hold text. A tap on login checks
 * the phone format, builds the loading dialog, then asks the presenter to log in, and the
 * presenter reports back through onLoginSuccess, showLoading, hideLoading and the message
 * callbacks. On success the token, user id and phone go into the cache before MenuActivity opens.
 * The back key needs two presses to exit.
 */
package com.vallanor.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.LoginBean;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.app.MvpApplication;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;

import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import core.app.mvp.view.CodeLoginView;
import core.app.mvp.presenter.CodeLoginPresenter;
import core.app.ui.callback.ExitHandler;
import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;
import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

/**
 * 手机号密码登录
 */
public class AdminLoginActivity extends MvpActivity<CodeLoginPresenter, CodeLoginView> implements CodeLoginView, TextWatcher {

    @BindView(R.id.login_admin_register)
    public TextView loginAdminRegister;
    @BindView(R.id.login_admin_phone_edt)
    public MaterialEditText loginAdminPhoneEdt;
    @BindView(R.id.login_admin_pw_edt)
    public MaterialEditText loginAdminPwEdt;
    @BindView(R.id.login_admin_login)
    public StateButton loginAdminLogin;
    @BindView(R.id.login_admin_protocol)
    public TextView loginAdminProtocol;

    public AlertDialogBuilder loadingDialog;

    // 是否已按过一次返回键，再按一次退出应用
    public boolean backPressed = false;

    @SuppressLint("HandlerLeak")
    public Handler exitHandler = new ExitHandler(this);

    /**
     * Static helper that sets the flag on the given activity and returns the same value, so code
     * holding only the activity reference can change it.
     */
    public static boolean setBackPressed(AdminLoginActivity activity, boolean backPressed) {
        activity.backPressed = backPressed;
        return backPressed;
    }

    @Override
    public CodeLoginPresenter createPresenter() {
        return new CodeLoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        Bundle extras = getIntentExtras();
        if (extras != null) {
            // getInt yields 0 when the key is missing, so any extras without "type", or with a
            // value other than 2 or 3, fall to the default login_expired dialog.
            int type = extras.getInt("type");
            switch (type) {
                case 2:
                    showMessageResDialog(R.string.admin_login_other_device);
                    break;
                case 3:
                    showMessageResDialog(R.string.admin_login_suspended);
                    break;
                default:
                    showMessageResDialog(R.string.login_expired);
                    break;
            }
        }

        String registerText = getString(R.string.login_no_account);
        // Colours only the last two characters; for a 10-character string the span is (8, 10).
        ImageClickHandler.setTextColorSpan(loginAdminRegister, registerText, Color.parseColor("#FF9D5F"), new Pair<>(registerText.length() - 2, registerText.length()));

        String loginProtocolText = getString(R.string.login_agree_protocol);
        // Start index is fixed at 9 whatever the string length, so the coloured part runs from the
        // tenth character to the end.
        ImageClickHandler.setTextColorSpan(loginAdminProtocol, loginProtocolText, Color.parseColor("#FF9D5F"), new Pair<>(9, loginProtocolText.length()));

        // Both fields share one watcher, so an edit in either re-evaluates the button.
        loginAdminPhoneEdt.addTextChangedListener(this);
        loginAdminPwEdt.addTextChangedListener(this);

        // The filter stops input past 11 characters, while setMaxCharacters sets the limit the
        // field's counter shows; both use 11, and the password pair below use 18.
        loginAdminPhoneEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(11)});
        loginAdminPhoneEdt.setMaxCharacters(11);

        loginAdminPwEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(18)});
        loginAdminPwEdt.setMaxCharacters(18);

    }



    @OnClick({R.id.login_admin_register, R.id.login_admin_login, R.id.login_admin_code_login, R.id.login_admin_protocol})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.login_admin_register:
                openActivity(RegisterActivity.class);
                break;
            case R.id.login_admin_login:
                String phone = getTrimmedText(loginAdminPhoneEdt);
                String password = getTrimmedText(loginAdminPwEdt);
                String wechatId = getCacheString("app_wx_id");
                if (ImageClickHandler.isMobileNumber(phone)) {
                    // showLoading and hideLoading use this field, and this is the only place it is
                    // set, so the presenter must call them only after this line has run.
                    loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
                    presenter.login(1, phone, password, wechatId);
                } else {
                    showMessageResDialog(R.string.invalid_mobile);
                }
                break;
            case R.id.login_admin_code_login:
                openActivity(CodeLoginActivity.class);
                break;
            case R.id.login_admin_protocol:
                openActivityWithExtras(WebViewActivity.class, new Pair[]{new Pair<>("web_view_url", "http://policy.example/ys.html")});
                break;
        }
    }

    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        saveCache("app_user_token", loginBean.getToken());
        saveCacheInt("user_id", loginBean.getUser_id());
        // Phone is read again from the field at success time; CodeInspectActivity later reads this
        // "user_mobile" cache entry.
        saveCache("user_mobile", getTrimmedText(loginAdminPhoneEdt));
        openActivity(MenuActivity.class);
        // Finishing drops the login screen so back from the menu does not return here.
        finish();
    }

    @Override
    public void showLoading() {
        loadingDialog.showDialog();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissDialog();
    }

    @Override
    public void showErrorMessage(String message) {
        showMessageDialog(message);
    }

    @Override
    public void showNetworkError(String message) {
        showMessageDialog(message);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press sets the flag, shows the tip and posts message 0 to exitHandler 2000 ms
            // later; a press while the flag is still true exits the whole app.
            if (!backPressed) {
                backPressed = true;
                ToastUtils.showShort(getResources().getString(R.string.exit_tip));
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                MvpApplication.getInstance().exitApp();
            }
        }
        // Returns false for every key and never calls super.onKeyDown, so the activity's default
        // key handling does not run from here.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int phoneLen = loginAdminPhoneEdt.length();
        int pwLen = loginAdminPwEdt.length();
        // Enabled only when both lengths are above 0: with phone "123" and an empty password it
        // stays disabled.
        loginAdminLogin.setEnabled(phoneLen > 0 && pwLen > 0);
    }
}

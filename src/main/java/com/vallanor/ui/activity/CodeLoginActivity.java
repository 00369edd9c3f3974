/*
 * Login screen where the user signs in with a phone number and an SMS code, built on the MVP base
 * with CodeLoginPresenter doing the requests. initViews colours parts of two labels, caps the
 * phone field at 11 characters and the code field at 6, and watches both fields so the login
 * button is enabled only while both hold text. onWidgetClick checks the phone number with
 * ImageClickHandler.isMobile, then creates a fresh loading dialog and calls the presenter. The
 * presenter answers through onCodeSent, which starts the countdown, or onLoginSuccess, which
 * caches the session and opens MenuActivity. showLoading and dismissLoading use loadingDialog,
 * which is assigned only in the click branches just before each presenter call.
 */
package com.vallanor.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.LoginBean;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;

import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;
import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import core.app.mvp.presenter.CodeLoginPresenter;
import core.app.mvp.view.CodeLoginView;

/**
 * Registered as the TextWatcher on both input fields. Only afterTextChanged does any work.
 */
public class CodeLoginActivity extends MvpActivity<CodeLoginPresenter, CodeLoginView> implements CodeLoginView, TextWatcher {
    @BindView(R.id.login_code_register)
    public TextView loginCodeRegister;

    @BindView(R.id.login_code_phone_edt)
    public MaterialEditText loginCodePhoneEdt;

    @BindView(R.id.login_code_get_code)
    public CountDownTextView loginCodeGetCode;

    @BindView(R.id.login_code_input_edt)
    public MaterialEditText loginCodeInputEdt;

    @BindView(R.id.login_code_login)
    public StateButton loginCodeLogin;

    @BindView(R.id.login_code_protocol)
    public TextView loginCodeProtocol;

    /**
     * Null until the first get-code or login click, and replaced with a new builder on each of
     * those clicks.
     */
    public AlertDialogBuilder loadingDialog;

    @Override
    public CodeLoginPresenter createPresenter() {
        return new CodeLoginPresenter();
    }

    /**
     * 注册文本、用户协议文本着色，设置输入监听与长度限制
     */
    @Override
    public void initViews() {
        String register = getString(R.string.hint_no_register);
        // Colours the last two characters of the register hint. For example, a 10-character string
        // gets the span (8, 10).
        ImageClickHandler.setSpanColor(loginCodeRegister, register, Color.parseColor("#FF9D5F"),
                new Pair<>(register.length() - 2, register.length()));

        String userProtocol = getString(R.string.hint_login_protocol);
        // Colours the protocol hint from index 9 to its end.
        ImageClickHandler.setSpanColor(loginCodeProtocol, userProtocol, Color.parseColor("#FF9D5F"),
                new Pair<>(9, userProtocol.length()));
        loginCodePhoneEdt.addTextChangedListener(this);
        loginCodeInputEdt.addTextChangedListener(this);

        // The filter limits what can be typed. setMaxCharacters makes MaterialEditText show its
        // character counter against the same limit of 11.
        loginCodePhoneEdt.setFilters(new InputFilter[] {new MaxLengthInputFilter(11)});
        loginCodePhoneEdt.setMaxCharacters(11);

        loginCodeInputEdt.setFilters(new InputFilter[] {new MaxLengthInputFilter(6)});
        loginCodeInputEdt.setMaxCharacters(6);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_login_with_code;
    }


    @Override
    public void showLoading() {
        loadingDialog.showDialog();
    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismissDialog();
    }

    @Override
    public void showError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onLoginSuccess(LoginBean bean) {
        // These cache keys are read by other screens. For example, DynamicDetailActivity compares
        // getCacheInt("user_id") with a post's author to hide follow and report for the user's own
        // posts.
        saveCache("app_user_token", bean.getToken());
        saveCache("user_id", bean.getUser_id());
        saveCache("user_mobile", getTrimmedText(loginCodePhoneEdt));

        openActivity(MenuActivity.class);
        // Finishing removes the login screen from the back stack, so Back from the menu does not
        // return here.
        finish();
    }

    @Override
    public void onCodeSent(String msg) {
        ToastUtils.showToast(msg);
        // The countdown starts only after the presenter reports the code was sent, so a failed
        // request leaves the button usable.
        loginCodeGetCode.startCountDown();
    }

    @Override
    public void showErrorMessage(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lengths are read from both fields on every change of either one. For example, phone
        // "138" with an empty code gives 3 > 0 but 0 > 0 is false, so the button stays disabled.
        int phoneLength = loginCodePhoneEdt.length();
        int codeLength = loginCodeInputEdt.length();
        loginCodeLogin.setEnabled(phoneLength > 0 && codeLength > 0); //有手机号，有验证码
    }

    @OnClick({R.id.login_code_get_code, R.id.login_code_register, R.id.login_code_login,
            R.id.login_code_pw_login, R.id.login_code_protocol})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.login_code_get_code:
                // The trimmed text is validated before any request. An invalid number shows a
                // dialog and sends nothing.
                String phone = getTrimmedText(loginCodePhoneEdt);
                if (ImageClickHandler.isMobile(phone)) {
                    loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
                    presenter.sendCode("login", phone);
                } else {
                    showMessageResDialog(R.string.hint_enter_corrent_phone);
                }
                break;

            case R.id.login_code_pw_login://密码登录
                openActivity(AdminLoginActivity.class);
                break;

            case R.id.login_code_register://注册
                openActivity(RegisterActivity.class);
                break;

            case R.id.login_code_login://登录
                String mobile = getTrimmedText(loginCodePhoneEdt);
                String verificationCode = getTrimmedText(loginCodeInputEdt);
                // The cached "app_wx_id" value is sent along with the phone and code, and the
                // literal 2 is passed as the first login argument.
                String wxId = getCacheString("app_wx_id");
                if (ImageClickHandler.isMobile(mobile)) {
                    loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
                    presenter.login(2, mobile, verificationCode, wxId);
                } else {
                    showMessageResDialog(R.string.hint_enter_corrent_phone);
                }
                break;

            case R.id.login_code_protocol://用户协议
                openActivityWithExtras(WebViewActivity.class,
                        new Pair[] {new Pair<String, String>("web_view_url", "http://policy.example/ys.html")});
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which otherwise keeps running after the screen is destroyed.
        loginCodeGetCode.stopCountDown();
    }
}

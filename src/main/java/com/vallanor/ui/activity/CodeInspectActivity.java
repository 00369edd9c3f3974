/*
 * Runs the verification-code step for a forgotten pay password, a forgotten password, or closing
 * the account. initViews masks the cached phone, reads the type and new password from the extras,
 * sends a code at once, then picks one input-complete listener by type. That listener builds the
 * loading dialog and hands a request object to the presenter's model, either a reset or a log-off.
 * The presenter reports back through onCodeSent, which starts the countdown, and through the
 * success callbacks, which show a dialog whose button finishes the screen or clears the token and
 * returns to login.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.ui.widget.edittext.CEditText;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.common.util.helper.ImageClickHandler;
import common.app.event.BusEvent;
import core.app.mvp.view.CodeInspectView;
import core.app.mvp.presenter.CodeInspectPresenter;
import core.app.mvp.presenter.ResetPasswordRequest;
import core.app.mvp.presenter.VerifyCodeRequest;
import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码 / 注销验证码
 */

public class CodeInspectActivity extends MvpActivity<CodeInspectPresenter, CodeInspectView> implements CodeInspectView {
    @BindView(R.id.code_inspect_toolbar)
    public BaseToolBar codeInspectToolbar;
    @BindView(R.id.code_inspect_number)
    public TextView codeInspectNumber;
    @BindView(R.id.code_inspect_edt)
    public CEditText codeInspectEdt;
    @BindView(R.id.code_inspect_down_tv)
    public CountDownTextView codeInspectDownTv;
    @BindView(R.id.code_inspect_sl)
    public SmartRefreshLayout codeInspectSl;
    /**
     * Filled from the "user_mobile" cache entry that AdminLoginActivity writes after a successful
     * login.
     */
    public String phone;
    public AlertDialogBuilder dialogBuilder;

    //type 1忘记支付密码  2忘记密码 3 注销

    //密码重置的类型  -1 默认
    public int passWordType = -1;
    /**
     * New password from the extras; it is sent in the reset map for both password fields.
     */
    public String password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_inspect;
    }

    @Override
    public CodeInspectPresenter createPresenter() {
        return new CodeInspectPresenter();
    }



    @Override
    public void initViews() {
        codeInspectSl.setEnableRefresh(false);
        codeInspectSl.setEnableLoadMore(false);
        phone = getCacheString("user_mobile");
        if (!isNullOrEmpty(phone)) {
            String maskedPhone;
            if (ImageClickHandler.isMobileNumber(phone)) {
                // 手机号中间四位显示为 *
                StringBuffer buffer = new StringBuffer();
                for (int index = 0; index < phone.length(); index++) {
                    char charAt = phone.charAt(index);
                    if (index >= 3 && index <= 6) {
                        buffer.append("*");
                    } else {
                        buffer.append(charAt);
                    }
                }
                maskedPhone = buffer.toString();
            } else {
                // A stored value that fails the mobile check shows as an empty string rather than
                // unmasked.
                maskedPhone = "";
            }
            codeInspectNumber.setText(maskedPhone);
        }
        Bundle extras = getIntentExtras();
        if (extras != null) {
            // getInt gives 0 if the key is absent; with 0, sendCode sends nothing.
            passWordType = extras.getInt("reset_pass_word_type");
            password = extras.getString("reset_pass_word");
            // A code goes out automatically only when extras exist; without them passWordType
            // stays -1.
            sendCode();
        }

        // The listener is chosen once, here, so passWordType must already hold its final value;
        // any value but 3, -1 included, uses the reset path.
        if (passWordType!=3){
            codeInspectEdt.setOnInputCompleteListener(code -> {
                Map<String, Object> parameterMap = new HashMap<>();
                parameterMap.put("type", passWordType);
                parameterMap.put("new_password", password);
                parameterMap.put("new_password2", password);
                parameterMap.put("code", code);
                // A fresh dialog is built before each request so showLoading and hideLoading have
                // one to act on.
                dialogBuilder = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
                CodeInspectPresenter codeInspectPresenter = presenter;
                // Fills the presenter's view from getView if it is still null, before the request
                // captures it.
                if (codeInspectPresenter.view == null) {
                    codeInspectPresenter.view = codeInspectPresenter.getView();
                }
                ResetPasswordRequest request = new ResetPasswordRequest(codeInspectPresenter, codeInspectPresenter.view);
                // The request object carries the presenter and view that receive the reply; the
                // map goes to the model's resetPassword.
                codeInspectPresenter.model.resetPassword(request, parameterMap);
            });
        }else {
            codeInspectEdt.setOnInputCompleteListener(object ->{
                dialogBuilder = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
                CodeInspectPresenter codeInspectPresenter = presenter;
                if (codeInspectPresenter.view == null) {
                    codeInspectPresenter.view = codeInspectPresenter.getView();
                }
                VerifyCodeRequest request = new VerifyCodeRequest(codeInspectPresenter, codeInspectPresenter.view);
                // Only the entered code is passed for log-off; no password or type is sent.
                codeInspectPresenter.model.logOff(request, object);
            });
        }


    }

    @Override
    public void initEvents() {
        codeInspectToolbar.setLeftTextOnClickListener(v -> finish());
    }

    /**
     * Tapping the countdown view sends a fresh code of the same type.
     */
    @OnClick({R.id.code_inspect_down_tv})
    public void reSendCode(View view) {
        sendCode();
    }

    /**
     * 判断type  忘记支付密码-1
     * 忘记密码-2
     * 注销-3
     */
    public final void sendCode() {
        if (!isNullOrEmpty(phone)) {
            dialogBuilder = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
            // Only types 1, 2 and 3 map to a code purpose; any other value builds the dialog but
            // sends nothing.
            if (passWordType == 1) {
                presenter.sendCode("forget_pay_password", phone);
            } else if (passWordType == 2) {
                presenter.sendCode("forget_password", phone);
            } else if (passWordType == 3) {//注销
                presenter.sendCode("log_off", phone);

            }
        }
    }

    @Override
    public void showLoading() {
        dialogBuilder.showDialog();
    }

    @Override
    public void hideLoading() {
        dialogBuilder.dismissDialog();
    }

    @Override
    public void showError(String error) {
        showMessageDialog(error);
    }

    @Override
    public void showMessage(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onCodeSent(String msg) {
        ToastUtils.show(msg);
        // The countdown starts only after the presenter reports the code as sent.
        codeInspectDownTv.startCountDown();
    }

    @Override
    public void onResetSuccess(String msg) {
        if (passWordType == 1) {
            showMessageResDialogWithListener(R.string.pay_password_reset, (dialog, which) -> finish());
            // BusEvent(2) is posted at once, before the user taps the dialog; finishing waits for
            // the button.
            org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(2));
        } else if (passWordType == 2) {
            // Clears the token so AdminLoginActivity starts signed out; for types other than 1 and
            // 2 this method does nothing.
            showMessageResDialogWithListener(R.string.password_reset_relogin, (dialog, which) -> {
                removeCache("app_user_token");
                openActivity(AdminLoginActivity.class);
                finish();
            });
        }
    }

    @Override
    public void showLogoutDialog(String string) {
        // The string argument is not shown; the dialog uses a fixed resource, and its button
        // clears the token and reopens login.
        showMessageResDialogWithListener(R.string.account_logged_off, (dialog, which) -> {
            removeCache("app_user_token");
            openActivity(AdminLoginActivity.class);
            finish();
        });
    }

    @Override
    public void showDialogAndFinish(String msg) {
        showMessageDialogWithListener(msg, (dialog, which) -> finish());
    }
}

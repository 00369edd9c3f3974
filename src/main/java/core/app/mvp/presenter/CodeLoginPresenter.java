/*
 * Runs login and the login verification-code request through AccountModel and turns each outcome
 * into CodeLoginView calls. Both requests show loading in start and hide it in finish. A server
 * refusal goes to showErrorMessage, and an unreachable server goes to showNetworkError, whose view
 * default routes back to showErrorMessage unless a screen overrides it. A login reply counts as a
 * success only if it carries a non-empty token.
 */
package core.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.vallanor.bean.LoginBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.AccountModel;
import core.app.mvp.view.CodeLoginView;

/**
 * Password and SMS-code login, and the login verification code.
 */
public class CodeLoginPresenter extends BasePresenter<CodeLoginView> {

    public AccountModel model = new AccountModel();

    /**
     * type 1 = password login (secret = password), 2 = code login (secret = SMS code).
     */
    public void login(int type, String mobile, String secret, String wxId) {
        model.login(new PresenterCallback<LoginBean>(this, LoginBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(LoginBean data, String msg) {
                // A reply the server marks as a success still fails here without a token. If data
                // is null, or the token is null or "", the server message is shown, or a fixed
                // default when that message is also empty. Only a reply with a token such as "abc"
                // reaches onLoginSuccess.
                if (data == null || data.getToken() == null || data.getToken().isEmpty()) {
                    getBaseView().showErrorMessage(msg == null || msg.isEmpty() ? "登录失败" : msg);
                    return;
                }
                getBaseView().onLoginSuccess(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showErrorMessage(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showNetworkError(msg);
            }
        }, type, mobile, secret, wxId);
    }

    /**
     * scene is "login" here; on success the screen starts its resend countdown.
     */
    public void sendCode(String scene, String mobile) {
        model.sendCode(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(String data, String msg) {
                // A null or empty message is replaced by a fixed default before onCodeSent, whose
                // default implementation in the view toasts it.
                getBaseView().onCodeSent(msg == null || msg.isEmpty() ? "验证码已发送" : msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showErrorMessage(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showNetworkError(msg);
            }
        }, scene, mobile);
    }
}

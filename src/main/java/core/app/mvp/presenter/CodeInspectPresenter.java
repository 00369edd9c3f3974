/*
 * Sends a verification code for a given scene through AccountModel and reports the outcome to the
 * attached CodeInspectView. The presenter keeps its own copy of the view, set on attach and
 * cleared on detach, while the callbacks read the view through getBaseView. Refusals from
 * sendCode, ResetPasswordRequest and VerifyCodeRequest all pass through reportFailure, which
 * separates an invalid session from any other refusal.
 */
package core.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import core.app.mvp.http.ApiClient;
import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.AccountModel;
import core.app.mvp.view.CodeInspectView;

/**
 * Verification code for password reset and log-off; the screen itself sends
 * ResetPasswordRequest / VerifyCodeRequest through model.
 */
public class CodeInspectPresenter extends BasePresenter<CodeInspectView> {

    /**
     * Set in onViewAttached and nulled in onViewDetached; the methods here read getBaseView
     * instead of this field.
     */
    public CodeInspectView view;
    public AccountModel model = new AccountModel();

    public CodeInspectView getView() {
        return getBaseView();
    }

    @Override
    protected void onViewAttached(CodeInspectView view) {
        this.view = view;
    }

    @Override
    protected void onViewDetached() {
        this.view = null;
    }

    /**
     * scene: forget_password, forget_pay_password or log_off.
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
                // A null or empty server message is replaced by a fixed default text; a message
                // such as "sent" is passed on unchanged.
                getBaseView().onCodeSent(msg == null || msg.isEmpty() ? "验证码已发送" : msg);
            }

            @Override
            protected void failure(int code, String msg) {
                reportFailure(code, msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showMessage(msg);
            }
        }, scene, mobile);
    }

    /**
     * A refused request: a dead session closes the screen, anything else is shown.
     */
    public void reportFailure(int code, String msg) {
        CodeInspectView v = getBaseView();
        // With no attached view the refusal is dropped rather than reported.
        if (v == null)
            return;
        // Only the exact invalid-token code closes the screen; any other code is shown with
        // showError and the screen stays open.
        if (code == ApiClient.CODE_TOKEN_INVALID)
            v.showDialogAndFinish(msg);
        else
            v.showError(msg);
    }
}

/*
 * Sends the registration verification code through AccountModel. The callback shows the loading
 * indicator at start, hides it at finish, and reports onCodeSent or showErrorMessage to the view.
 * attachedView follows the view between attach and detach, and RegisterRequest takes this
 * presenter for the registration call itself.
 */
package lib.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.AccountModel;

import lib.app.mvp.contract.RegisterView;

/**
 * Registration: the register verification code here; the registration itself goes through
 * model.register with a RegisterRequest.
 */
public class RegisterPresenter extends BasePresenter<RegisterView> {

    /**
     * Set by onViewAttached and cleared by onViewDetached; the callbacks below reach the view
     * through getBaseView instead.
     */
    public RegisterView attachedView;
    public AccountModel model = new AccountModel();

    public RegisterView obtainView() {
        return getBaseView();
    }

    @Override
    protected void onViewAttached(RegisterView view) {
        attachedView = view;
    }

    @Override
    protected void onViewDetached() {
        attachedView = null;
    }

    /**
     * scene is "register"; on success the screen starts its resend countdown.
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
                // A null or empty server message becomes a fixed default, so the toast shown with
                // the countdown is never blank.
                getBaseView().onCodeSent(msg == null || msg.isEmpty() ? "验证码已发送" : msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showErrorMessage(msg);
            }
        }, scene, mobile);
    }
}

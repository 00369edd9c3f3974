/*
 * Drives the registration screen for one register call. Loading is shown at start and hidden at
 * finish, a LoginBean carrying a token goes on as success, and server refusals and transport
 * errors go to separate view methods.
 */
package lib.app.mvp.presenter;

import com.vallanor.bean.LoginBean;

import core.app.mvp.http.PresenterCallback;

import lib.app.mvp.contract.RegisterView;

/**
 * Callback of the registration (AccountModel.register): a new account logs straight in.
 */
public class RegisterRequest extends PresenterCallback<LoginBean> {

    public final RegisterPresenter presenter;
    public final RegisterView view;

    public RegisterRequest(RegisterPresenter presenter, RegisterView view) {
        super(presenter, LoginBean.class);
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    protected void start() {
        view.showLoading();
    }

    @Override
    protected void finish() {
        view.hideLoading();
    }

    @Override
    protected void success(LoginBean data, String msg) {
        // A success reply without a token cannot log in, so it counts as a refused registration; a
        // null or empty message becomes a fixed default.
        if (data == null || data.getToken() == null || data.getToken().isEmpty()) {
            view.showRegisterErrorMessage(msg == null || msg.isEmpty() ? "注册失败" : msg);
            return;
        }
        view.onRegisterSuccess(data);
    }

    @Override
    protected void failure(int code, String msg) {
        view.showRegisterErrorMessage(msg);
    }

    @Override
    protected void error(String msg) {
        // Unlike failure, error goes to the general message, matching RegisterView's split between
        // an unreachable server and a refused registration.
        view.showErrorMessage(msg);
    }
}

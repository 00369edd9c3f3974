/*
 * Callback for the password reset. It reports to the view it was built with, not to the
 * presenter's current view. A refusal is handed to the presenter's reportFailure, so an invalid
 * session closes the screen just as it does in sendCode. An unreachable server goes to
 * showMessage.
 */
package core.app.mvp.presenter;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.view.CodeInspectView;

/**
 * Callback of the password reset (AccountModel.resetPassword).
 */
public class ResetPasswordRequest extends PresenterCallback<String> {

    public final CodeInspectPresenter presenter;
    public final CodeInspectView view;

    public ResetPasswordRequest(CodeInspectPresenter presenter, CodeInspectView view) {
        super(presenter, String.class);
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
    protected void success(String data, String msg) {
        view.onResetSuccess(msg);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.reportFailure(code, msg);
    }

    @Override
    protected void error(String msg) {
        view.showMessage(msg);
    }
}

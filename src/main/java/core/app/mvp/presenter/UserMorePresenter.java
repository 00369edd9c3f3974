/*
 * Sends a block request for a user through UserModel and reports the result to UserMoreView,
 * showing the view's dialog in start and hiding it in finish.
 */
package core.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.UserModel;
import core.app.mvp.view.UserMoreView;

/**
 * Blocking a user from their "more" screen.
 */
public class UserMorePresenter extends BasePresenter<UserMoreView> {

    public UserModel model = new UserModel();

    /**
     * type 2 = block the user.
     */
    public void pullBlack(int userId, int type) {
        // userId and type go to the model unchanged. Success shows the server message in a confirm
        // dialog, a refusal goes to showFailure and an unreachable server goes to showError.
        model.pullBlack(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void start() {
                getBaseView().showDialog();
            }

            @Override
            protected void finish() {
                getBaseView().hideDialog();
            }

            @Override
            protected void success(String data, String msg) {
                getBaseView().showConfirmDialog(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, userId, type);
    }
}

/*
 * Both requests hand the shared UserModel a PresenterCallback whose hooks turn each outcome into a
 * MainMyView call. Server failures from either request pass through reportFailure, which splits a
 * refused token from other failures, and connection errors become warnings. Only loadUserInfo
 * drives the loading indicator, through its start and finish hooks.
 */
package shared.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.vallanor.bean.UserInfoBean;

import core.app.mvp.http.ApiClient;
import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.UserModel;

import shared.app.mvp.view.MainMyView;

/**
 * The "my" tab: the user's profile and the identity (real-name) request.
 */
public class MainMyPresenter extends BasePresenter<MainMyView> {

    /**
     * Shared by both requests.
     */
    public UserModel model = new UserModel();

    public void loadUserInfo() {
        model.loadUserInfo(new PresenterCallback<UserInfoBean>(this, UserInfoBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(UserInfoBean data, String msg) {
                // A success with no body counts as a failure, and a null or empty server message
                // is replaced by a fixed fallback text.
                if (data == null) {
                    getBaseView().onFailure(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showUserInfo(data);
            }

            @Override
            protected void failure(int code, String msg) {
                reportFailure(code, msg);
            }

            @Override
            protected void error(String msg) {
                // Not onError: the screen answers onError with another load, which would repeat
                // without end while the server is unreachable.
                getBaseView().onWarning(msg);
            }
        });
    }

    public void requestIdentity() {
        // There is no start or finish override here, so this request shows no loading indicator.
        model.requestIdentity(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onIdentityRequested(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                reportFailure(code, msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().onWarning(msg);
            }
        });
    }

    /**
     * Returns quietly once the view is gone. A code equal to ApiClient.CODE_TOKEN_INVALID goes to
     * onTokenInvalid, which sends the screen to login; any other code goes to onFailure with the
     * server message.
     */
    public void reportFailure(int code, String msg) {
        MainMyView view = getBaseView();
        if (view == null)
            return;
        if (code == ApiClient.CODE_TOKEN_INVALID)
            view.onTokenInvalid(msg);
        else
            view.onFailure(msg);
    }
}

/*
 * Loads another user's profile page and sends follow and like changes for it, using UserModel for
 * the user and follows and DynamicModel for likes. Only the page load shows and hides loading;
 * follow and like requests report straight to the view without it. A server refusal goes to a
 * different view method for each request: showFailure for the page, onFollowFailure for a follow
 * and showWarning for a like. All three use showError when the server cannot be reached.
 */
package core.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.vallanor.bean.UserDetailBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.DynamicModel;
import core.app.mvp.model.UserModel;
import core.app.mvp.view.UserDetailView;

/**
 * Another user's page: the user and their dynamics, following them and liking their dynamics.
 */
public class DynamicZanPresenter extends BasePresenter<UserDetailView> {

    public UserModel userModel = new UserModel();
    public DynamicModel dynamicModel = new DynamicModel();

    public void loadUserDetail(int userId, int page) {
        userModel.loadUserDetail(new PresenterCallback<UserDetailBean>(this, UserDetailBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(UserDetailBean data, String msg) {
                // A reply without data, or without its info part, counts as a missing user. The
                // server message is shown, or a fixed default when that message is null or empty.
                if (data == null || data.getInfo() == null) {
                    getBaseView().showFailure(msg == null || msg.isEmpty() ? "用户不存在" : msg);
                    return;
                }
                getBaseView().showUserDetail(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, userId, page);
    }

    /**
     * type "on" follows, "off" unfollows.
     */
    public void changeFollow(int userId, String type) {
        // type is sent as given. Only the server message reaches the view, not the new follow
        // state.
        userModel.follow(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onFollowSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onFollowFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, userId, type);
    }

    public void changeZan(int dynamicId, int type) {
        // type is passed through unchanged with the dynamic id; success hands only the server
        // message to postDynamicLikeUpdate.
        dynamicModel.zan(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().postDynamicLikeUpdate(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showWarning(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, dynamicId, type);
    }
}

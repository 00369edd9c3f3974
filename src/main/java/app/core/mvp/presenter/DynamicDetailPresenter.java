/*
 * Drives the dynamic detail screen. Each public method passes the matching model call a
 * PresenterCallback built with this presenter and the expected bean class, and the callback's
 * overrides send each outcome to one DynamicDetailView method. Loading the detail and liking go
 * through model, and following goes through userModel. Only the detail load overrides start and
 * finish, so only it shows and hides the loading indicator.
 */
package app.core.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;
import app.core.mvp.view.DynamicDetailView;

import com.vallanor.bean.DynamicDetailBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.DynamicModel;
import core.app.mvp.model.UserModel;

/**
 * One dynamic: its detail, liking it and following its author.
 */
public class DynamicDetailPresenter extends BasePresenter<DynamicDetailView> {

    public DynamicModel model = new DynamicModel();
    public UserModel userModel = new UserModel();

    public void loadDynamicDetail(int dynamicId) {
        model.loadDynamicDetail(new PresenterCallback<DynamicDetailBean>(this, DynamicDetailBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().dismissLoading();
            }

            @Override
            protected void success(DynamicDetailBean data, String msg) {
                // A success with no body still leaves nothing to show, so the screen closes with
                // the server's msg, or with the fixed fallback text when msg is null or empty
                // (e.g. msg "" shows the fallback).
                if (data == null) {
                    getBaseView().showDialogAndFinish(msg == null || msg.isEmpty() ? "动态不存在" : msg);
                    return;
                }
                getBaseView().bindDetail(data);
            }

            @Override
            protected void failure(int code, String msg) {
                // The dynamic is gone (or can't be seen any more): there is nothing to show.
                getBaseView().showDialogAndFinish(msg);
            }

            @Override
            protected void error(String msg) {
                // Unlike failure, an unreachable server only shows the message and leaves the
                // screen open.
                getBaseView().showErrorMessage(msg);
            }
        }, dynamicId);
    }

    /**
     * Toggles the like; type 1 = dynamic.
     */
    public void like(int dynamicId, int type) {
        model.zan(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onLikeSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                // A refused like goes to showError, which the view keeps apart from
                // showErrorMessage for an unreachable server.
                getBaseView().showError(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showErrorMessage(msg);
            }
        }, dynamicId, type);
    }

    /**
     * type "on" follows the author, "off" unfollows.
     */
    public void follow(int userId, String type) {
        userModel.follow(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onFollowSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                // A refused follow goes to onFollowError rather than showError, so the view can
                // handle it apart from other refusals.
                getBaseView().onFollowError(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showErrorMessage(msg);
            }
        }, userId, type);
    }
}

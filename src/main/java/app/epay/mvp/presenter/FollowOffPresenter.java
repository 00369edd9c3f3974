/*
 * Backs the list of users this user follows. loadPage fetches one page through model.loadFollows,
 * and requestFollow sends a follow change through model.follow, each with a PresenterCallback
 * whose overrides send the outcome to MyFollowView. Only the page load shows and hides the loading
 * indicator. Both requests share the one UserModel in model.
 */
package app.epay.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;
import app.epay.mvp.view.MyFollowView;

import com.vallanor.bean.MyFollowBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.UserModel;

/**
 * The users this user follows, page by page, and unfollowing one.
 */
public class FollowOffPresenter extends BasePresenter<MyFollowView> {

    public UserModel model = new UserModel();

    public void loadPage(int page) {
        model.loadFollows(new PresenterCallback<MyFollowBean>(this, MyFollowBean.class) {
            @Override
            protected void start() {
                getBaseView().onShowLoading();
            }

            @Override
            protected void finish() {
                getBaseView().onHideLoading();
            }

            @Override
            protected void success(MyFollowBean data, String msg) {
                // An empty success body is reported as a failure: showFailure gets msg, or the
                // fixed fallback text when msg is null or empty.
                if (data == null) {
                    getBaseView().showFailure(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showFollowList(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, page);
    }

    /**
     * type is "off" here (unfollow).
     */
    public void requestFollow(int userId, String type) {
        model.follow(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onUnFollowSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                // A refused unfollow is only shown as a warning; the view hears of a change only
                // through onUnFollowSuccess.
                getBaseView().showWarning(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, userId, type);
    }
}

/*
 * Backs the list of this user's fans. loadPage fetches one page through model.loadFans, and
 * requestFollow sends a follow change through model.follow, each with a PresenterCallback whose
 * overrides send the outcome to MyFansView. Only the page load shows and hides the loading
 * indicator. Both requests share the one UserModel in model.
 */
package app.epay.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;
import app.epay.mvp.view.MyFansView;

import com.vallanor.bean.MyFansBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.UserModel;

/**
 * The user's fans, page by page, and following one back.
 */
public class FollowOnPresenter extends BasePresenter<MyFansView> {

    public UserModel model = new UserModel();

    public void loadPage(int page) {
        model.loadFans(new PresenterCallback<MyFansBean>(this, MyFansBean.class) {
            @Override
            protected void start() {
                getBaseView().onShowLoading();
            }

            @Override
            protected void finish() {
                getBaseView().onHideLoading();
            }

            @Override
            protected void success(MyFansBean data, String msg) {
                // An empty success body is reported as a failure: showFailure gets msg, or the
                // fixed fallback text when msg is null or empty.
                if (data == null) {
                    getBaseView().showFailure(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showFansList(data);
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
     * type is "on" here (follow back).
     */
    public void requestFollow(int userId, String type) {
        model.follow(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onFollowSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                // A refused follow-back is only shown as a warning; the view hears of a change
                // only through onFollowSuccess.
                getBaseView().showWarning(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, userId, type);
    }
}

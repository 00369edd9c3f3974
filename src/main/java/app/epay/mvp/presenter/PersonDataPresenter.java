/*
 * Backs profile editing. loadUserInfo and updateUserInfo go through the UserModel returned by
 * obtainService, each with a PresenterCallback that shows the loading indicator and sends the
 * outcome to PersonDataView. The upload token is fetched through requestHelper, whose lambda also
 * calls obtainService, so all three requests share one lazily created UserModel. The token's
 * result is handled by UploadTokenSubscriber rather than by an inline callback.
 */
package app.epay.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;
import app.epay.mvp.view.PersonDataView;

import com.vallanor.bean.UserInfoBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.http.RequestHelper;
import core.app.mvp.model.UserModel;

import java.util.Map;

/**
 * Profile editing: load and update the user's data, and the avatar upload token
 * (requestHelper.request with an UploadTokenSubscriber).
 */
public class PersonDataPresenter extends BasePresenter<PersonDataView> {

    /**
     * Null until the first obtainService call; because the field is public it can be set
     * beforehand, and obtainService then uses that instance.
     */
    public UserModel service;
    /**
     * Requests the upload token for each UploadTokenSubscriber.
     */
    public final RequestHelper<UploadTokenSubscriber> requestHelper = new RequestHelper<>(subscriber -> obtainService().requestUploadToken(subscriber));

    /**
     * Returns a new model on each call; obtainService calls it only while service is null.
     */
    public UserModel createService() {
        return new UserModel();
    }

    /**
     * Creates the model once: the first call sets service, and later calls return that same
     * instance.
     */
    public UserModel obtainService() {
        if (service == null)
            service = createService();
        return service;
    }

    public void loadUserInfo() {
        obtainService().loadUserInfo(new PresenterCallback<UserInfoBean>(this, UserInfoBean.class) {
            @Override
            protected void start() {
                getBaseView().onShowLoading();
            }

            @Override
            protected void finish() {
                getBaseView().onHideLoading();
            }

            @Override
            protected void success(UserInfoBean data, String msg) {
                // An empty success body is reported as a failure with msg, or with the fixed
                // fallback text when msg is null or empty.
                if (data == null) {
                    getBaseView().showFailure(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showUserInfo(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        });
    }

    /**
     * params: type (2 nickname, 3 sex, 4 birthday, 5 profile, 7 like) and that
     * field.
     */
    public void updateUserInfo(Map<String, Object> params) {
        obtainService().updateUserInfo(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void start() {
                getBaseView().onShowLoading();
            }

            @Override
            protected void finish() {
                getBaseView().onHideLoading();
            }

            @Override
            protected void success(String data, String msg) {
                // onSaveSuccess gets only msg; the data string the server returns is not passed
                // on.
                getBaseView().onSaveSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, params);
    }
}

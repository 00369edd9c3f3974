/*
 * Callbacks that PersonDataPresenter and UploadTokenSubscriber use to report profile loads, saves,
 * the upload token and errors to the profile screen.
 */
package app.epay.mvp.view;

import com.ssm.bean.UploadTokenBean;
import com.vallanor.bean.UserInfoBean;

/**
 * View of PersonDataPresenter (profile editing).
 */
public interface PersonDataView {

    void showUserInfo(UserInfoBean userInfoBean);

    void onSaveSuccess(String message);

    void onUploadTokenReceived(UploadTokenBean bean);

    void showFailure(String message);

    void showWarning(String message);

    void showError(String message);

    void onShowLoading();

    void onHideLoading();
}

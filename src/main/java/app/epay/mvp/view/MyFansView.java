package app.epay.mvp.view;

import com.vallanor.bean.MyFansBean;

/**
 * View of FollowOnPresenter (the user's fans, followed back from the list).
 */
public interface MyFansView {

    void showFansList(MyFansBean fansList);

    void onFollowSuccess(String message);

    void showMessage(String message);

    void showFailure(String message);

    void showInfo(String message);

    void showWarning(String message);

    void showSuccess(String message);

    void showError(String message);

    void onShowLoading();

    void onHideLoading();
}

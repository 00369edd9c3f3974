package app.epay.mvp.view;

import com.vallanor.bean.MyFollowBean;

/**
 * View of FollowOffPresenter (the users this user follows, unfollowed from the list).
 */
public interface MyFollowView {

    void showFollowList(MyFollowBean followList);

    void onUnFollowSuccess(String message);

    void showMessage(String message);

    void showFailure(String message);

    void showInfo(String message);

    void showWarning(String message);

    void showSuccess(String message);

    void showError(String message);

    void onShowLoading();

    void onHideLoading();
}

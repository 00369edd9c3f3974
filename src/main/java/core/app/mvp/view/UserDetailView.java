package core.app.mvp.view;

import com.vallanor.bean.UserDetailBean;

/**
 * View of DynamicZanPresenter (another user's page with their dynamics).
 */
public interface UserDetailView {

    void showUserDetail(UserDetailBean bean);

    /**
     * Follow or unfollow went through.
     */
    void onFollowSuccess(String message);

    /**
     * Follow or unfollow was refused.
     */
    void onFollowFailure(String message);

    /**
     * A like on one of the dynamics went through.
     */
    void postDynamicLikeUpdate(String message);

    void showError(String message);

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showWarning(String message);

    void showFailure(String message);
}

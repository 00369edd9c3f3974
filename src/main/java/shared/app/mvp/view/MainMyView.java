package shared.app.mvp.view;

import com.vallanor.bean.UserInfoBean;

/**
 * View of MainMyPresenter (the "my" tab).
 */
public interface MainMyView {

    void showUserInfo(UserInfoBean bean);

    /**
     * The cached token was refused: the screen goes to login.
     */
    void onTokenInvalid(String tokenInvalid);

    /**
     * The screen answers with another load; for transient errors only.
     */
    void onError(String error);

    void onFailure(String failure);

    void onWarning(String s);

    /**
     * The identity request went through (server message).
     */
    void onIdentityRequested(String message);

    void showLoading();

    void hideLoading();
}

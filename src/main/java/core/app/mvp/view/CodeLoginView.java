package core.app.mvp.view;

import com.vallanor.bean.LoginBean;

/**
 * View of CodeLoginPresenter, served by the password login (AdminLoginActivity) and the SMS-code
 * login (CodeLoginActivity). The two screens name some callbacks differently; the defaults route
 * each name to the one the screen implements.
 */
public interface CodeLoginView {

    /**
     * Logged in: the token and user id to cache.
     */
    void onLoginSuccess(LoginBean loginBean);

    void showLoading();

    default void hideLoading() {
        dismissLoading();
    }

    default void dismissLoading() {
    }

    /**
     * The server refused the request (its message).
     */
    void showErrorMessage(String message);

    /**
     * The server could not be reached.
     */
    default void showNetworkError(String message) {
        showErrorMessage(message);
    }

    default void showError(String message) {
        showErrorMessage(message);
    }

    void showToast(String message);

    /**
     * The verification code was sent (message from the server): the screen toasts it and starts
     * its resend countdown.
     */
    default void onCodeSent(String message) {
        showToast(message);
    }
}

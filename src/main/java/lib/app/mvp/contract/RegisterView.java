package lib.app.mvp.contract;

import com.vallanor.bean.LoginBean;

/**
 * View of RegisterPresenter.
 */
public interface RegisterView {

    void onRegisterSuccess(LoginBean loginBean);

    /**
     * The server could not be reached, or refused a code request.
     */
    void showErrorMessage(String message);

    void showLoading();

    void hideLoading();

    /**
     * The server refused the registration.
     */
    void showRegisterErrorMessage(String message);

    /**
     * The code was sent: the screen toasts the message and starts its resend countdown.
     */
    void onCodeSent(String message);
}

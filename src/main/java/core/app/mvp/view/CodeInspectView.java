package core.app.mvp.view;

/**
 * View of CodeInspectPresenter (verification-code check for password reset and log-off).
 */
public interface CodeInspectView {

    void showLoading();

    void hideLoading();

    /**
     * The server refused the request.
     */
    void showError(String error);

    /**
     * The server could not be reached.
     */
    void showMessage(String msg);

    /**
     * The code was sent: the screen toasts the message and starts its resend countdown.
     */
    void onCodeSent(String msg);

    void onResetSuccess(String msg);

    /**
     * The account was logged off.
     */
    void showLogoutDialog(String string);

    /**
     * The session is no longer valid: show msg and close the screen.
     */
    void showDialogAndFinish(String msg);
}

package core.app.mvp.view;

/**
 * View of UserMorePresenter (block a user).
 */
public interface UserMoreView {

    /**
     * The user was blocked.
     */
    void showConfirmDialog(String msg);

    void showError(String message);

    void showDialog();

    void hideDialog();

    void showMessage(String message);

    void showToast(String message);

    void showWarning(String message);

    void showFailure(String message);
}

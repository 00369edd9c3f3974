package app.core.mvp.view;

import com.vallanor.bean.DynamicDetailBean;

/**
 * View of DynamicDetailPresenter (one dynamic with its author).
 */
public interface DynamicDetailView {

    void bindDetail(DynamicDetailBean bean);

    /**
     * The dynamic can't be shown (removed, or the session is gone): show msg and close.
     */
    void showDialogAndFinish(String msg);

    void onLikeSuccess(String msg);

    /**
     * The follow state of the author changed: the screen reloads and tells the other screens.
     */
    void onFollowSuccess(String msg);

    void onReportSuccess(String msg);

    void onFollowError(String msg);

    void showLoading();

    void dismissLoading();

    /**
     * The server refused a request.
     */
    void showError(String msg);

    /**
     * The server could not be reached.
     */
    void showErrorMessage(String msg);
}

/*
 * Callbacks from the square tab's presenter to its screen: a loaded page or a load error, like
 * results, and success/failure pairs for removals and other operations, each with the server's
 * message.
 */
package d.d.e.c;

import com.vallanor.bean.DynamicBean;

/**
 * View of DynamicZanPresenter2 (one tab of the square).
 */
public interface DynamicView {

    /**
     * Receives a non-null page only; a null page from the server arrives as onLoadFailure instead.
     */
    void onDynamicListLoaded(DynamicBean data);

    void onLoadFailure(String msg);

    void onPraiseSuccess(String msg);

    void onPraiseFailure(String msg);

    void onRemoveSuccess(String msg);

    void onRemoveFailure(String msg);

    void onOperationSuccess(String msg);

    void onOperationFailure(String msg);

    void showLoading();

    void hideLoading();
}

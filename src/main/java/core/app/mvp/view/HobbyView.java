/*
 * Callbacks a hobby label screen implements. They cover the label list from HobbyDataListener, the
 * save result from HobbyPresenter, the user info results and the loading state.
 */
package core.app.mvp.view;

import com.vallanor.bean.UserInfoBean;

import java.util.List;

/**
 * View of HobbyPresenter (hobby label choice).
 */
public interface HobbyView {

    void onHobbyLabelsLoaded(List<String> labels);

    void onHobbyLabelsFailed(String msg);

    void onSetHobbySuccess(String msg);

    void onSetHobbyFailed(String msg);

    void onUserInfoLoaded(UserInfoBean userInfoBean);

    void onUserInfoFailed(String msg);

    void showLoading();

    void hideLoading();
}

/*
 * Callbacks for the own-dynamics screen: the loading state, the list or its error, the outcomes of
 * like, delete and follow actions, and onError for failures outside those.
 */
package com.app.mvp.view;

import com.vallanor.bean.MyDynamicListBean;

/**
 * View of MyDynamicPresenter (the user's own dynamics).
 */
public interface MyDynamicView {

    void showLoading();

    void hideLoading();

    void showDynamicList(MyDynamicListBean myDynamic);

    void onListError(String msg);

    void onZanSuccess(String msg);

    void onZanError(String msg);

    void onDeleteSuccess(String msg);

    void onDeleteError(String msg);

    void onFollowSuccess(String msg);

    void onCancelFollowSuccess(String msg);

    void onFollowError(String msg);

    void onError(String msg);
}

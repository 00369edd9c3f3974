package com.app.mvp.view;

/**
 * View of MenuPresenter (the tab host).
 */
public interface MenuView {

    void showLoading();

    void hideLoading();
}

package com.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.app.mvp.view.MenuView;

/**
 * Presenter of the tab host; the screen makes no calls of its own.
 */
public class MenuPresenter extends BasePresenter<MenuView> {
}

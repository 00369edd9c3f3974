package shared.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import shared.app.mvp.view.MainSquareView;

/**
 * Presenter of the square tab host; its DynamicFragments load the lists.
 */
public class MainSquarePresenter extends BasePresenter<MainSquareView> {
}

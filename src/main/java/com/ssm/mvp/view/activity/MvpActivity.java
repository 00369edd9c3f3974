package com.ssm.mvp.view.activity;

import android.os.Bundle;

import app.base.mvp.presenter.BasePresenter;

/**
 * A screen with a presenter: the presenter is created and attached to this screen (as its view
 * V) before the views are set up, and detached when the screen is destroyed.
 *
 * @param <P> the presenter
 * @param <V> the view interface the screen implements
 */
public abstract class MvpActivity<P extends BasePresenter, V> extends BaseActivity {

    public P presenter;

    /**
     * @return a new presenter for this screen
     */
    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        if (presenter != null)
            presenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }
}

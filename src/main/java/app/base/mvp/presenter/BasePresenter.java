package app.base.mvp.presenter;

/**
 * Base of every presenter: holds the view it serves between attachView and detachView.
 * The view, model and request members are each presenter's own.
 *
 * @param <V> the view interface the presenter reports to
 */
public abstract class BasePresenter<V> {

    private V _view;

    /**
     * Called by MvpActivity / MvpFragment once the presenter is created, before the screen's
     * initViews runs.
     */
    public void attachView(V view) {
        _view = view;
        onViewAttached(view);
    }

    /**
     * Called when the screen is destroyed; results that arrive later are dropped by
     * isViewAttached checks.
     */
    public void detachView() {
        onViewDetached();
        _view = null;
    }

    public boolean isViewAttached() {
        return _view != null;
    }

    /**
     * The attached view, or null once the screen is gone.
     */
    public V getBaseView() {
        return _view;
    }

    /**
     * Hook for presenters that copy the view into their own field.
     */
    protected void onViewAttached(V view) {
    }

    /**
     * Hook for presenters that release their own resources (pending requests) on detach.
     */
    protected void onViewDetached() {
    }
}

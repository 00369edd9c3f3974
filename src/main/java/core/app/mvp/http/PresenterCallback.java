package core.app.mvp.http;

import app.base.mvp.presenter.BasePresenter;

import java.lang.reflect.Type;

/**
 * An {@link ApiCallback} that belongs to a presenter: each outcome reaches the subclass only while
 * the presenter's view is attached (a screen closed meanwhile gets nothing), and finish() (hide
 * the loading indicator) runs before the result is handed on.
 */
public abstract class PresenterCallback<T> extends ApiCallback<T> {

    public final BasePresenter<?> _presenter;

    protected PresenterCallback(BasePresenter<?> presenter, Type dataType) {
        super(dataType);
        _presenter = presenter;
    }

    @Override
    public final void onStart() {
        if (_presenter.isViewAttached())
            start();
    }

    @Override
    public final void onSuccess(T data, String msg) {
        if (!_presenter.isViewAttached())
            return;
        finish();
        success(data, msg);
    }

    @Override
    public final void onFailure(int code, String msg) {
        if (!_presenter.isViewAttached())
            return;
        finish();
        failure(code, msg);
    }

    @Override
    public final void onError(String msg) {
        if (!_presenter.isViewAttached())
            return;
        finish();
        error(msg);
    }

    /**
     * The call is about to leave: show loading where the screen has an indicator.
     */
    protected void start() {
    }

    /**
     * The call is over, whatever its outcome: hide what start showed.
     */
    protected void finish() {
    }

    protected abstract void success(T data, String msg);

    /**
     * The server refused (code is its code; {@link ApiClient#CODE_TOKEN_INVALID} for a bad token).
     */
    protected abstract void failure(int code, String msg);

    /**
     * No usable answer; treated as a failure unless overridden.
     */
    protected void error(String msg) {
        failure(ApiClient.CODE_NETWORK, msg);
    }
}

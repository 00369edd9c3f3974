/*
 * Routes a delete request's lifecycle to the presenter's view. start and finish show and hide
 * loading, success passes the server message to onDeleteSuccess, a failure's message goes to
 * onDeleteError, and any other error goes to onError. The payload is parsed as String and success
 * does not use it.
 */
package module.app.mvp.presenter;

import com.app.mvp.presenter.MyDynamicPresenter;

import core.app.mvp.http.PresenterCallback;

/**
 * Callback of deleting one of the user's dynamics (MyDynamicPresenter.repository.send).
 */
public class DynamicDataRequest extends PresenterCallback<String> {

    public final MyDynamicPresenter presenter;

    public DynamicDataRequest(MyDynamicPresenter presenter) {
        super(presenter, String.class);
        this.presenter = presenter;
    }

    @Override
    protected void start() {
        presenter.getBaseView().showLoading();
    }

    @Override
    protected void finish() {
        presenter.getBaseView().hideLoading();
    }

    @Override
    protected void success(String data, String msg) {
        presenter.getBaseView().onDeleteSuccess(msg);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.getBaseView().onDeleteError(msg);
    }

    @Override
    protected void error(String msg) {
        presenter.getBaseView().onError(msg);
    }
}

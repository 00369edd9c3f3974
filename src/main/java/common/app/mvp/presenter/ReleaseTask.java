/*
 * Drives the release screen around one post request. start and finish wrap it in the loading
 * indicator, and success and failure reach the view through the presenter's base view.
 */
package common.app.mvp.presenter;

import com.vallanor.bean.ReleaseDynamicBean;

import core.app.mvp.http.PresenterCallback;

/**
 * Callback of posting a dynamic (DynamicModel.releaseDynamic).
 */
public class ReleaseTask extends PresenterCallback<ReleaseDynamicBean> {

    public final ReleasePresenter presenter;

    public ReleaseTask(ReleasePresenter presenter) {
        super(presenter, ReleaseDynamicBean.class);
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
    protected void success(ReleaseDynamicBean data, String msg) {
        // A null payload is replaced by an empty bean, so onReleaseSuccess receives a non-null
        // object.
        presenter.getBaseView().onReleaseSuccess(data == null ? new ReleaseDynamicBean() : data);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.getBaseView().showError(msg);
    }
}

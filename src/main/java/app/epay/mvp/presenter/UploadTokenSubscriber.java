/*
 * Receives the avatar upload token and reports it to PersonDataView through the presenter it was
 * built with. A token goes to onUploadTokenReceived. A missing body or token, or a refusal,
 * becomes a warning, and an unreachable server becomes an error.
 */
package app.epay.mvp.presenter;

import com.ssm.bean.UploadTokenBean;

import core.app.mvp.http.PresenterCallback;

/**
 * Callback of the avatar upload token (UploadModel.requestUploadToken).
 */
public class UploadTokenSubscriber extends PresenterCallback<UploadTokenBean> {

    /**
     * Kept to reach the view; the same presenter is also passed to the superclass.
     */
    public final PersonDataPresenter presenter;

    public UploadTokenSubscriber(PersonDataPresenter presenter) {
        super(presenter, UploadTokenBean.class);
        this.presenter = presenter;
    }

    @Override
    protected void success(UploadTokenBean data, String msg) {
        if (data == null || data.getToken() == null) {
            presenter.getBaseView().showWarning(msg == null || msg.isEmpty() ? "上传凭证获取失败" : msg);
            return;
        }
        presenter.getBaseView().onUploadTokenReceived(data);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.getBaseView().showWarning(msg);
    }

    @Override
    protected void error(String msg) {
        presenter.getBaseView().showError(msg);
    }
}

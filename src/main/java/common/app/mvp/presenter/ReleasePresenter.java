/*
 * Fetches the image upload token for the release screen and reports the outcome to ReleaseView. It
 * keeps a DynamicModel and a copy of the attached view, set on attach and cleared on detach, while
 * the callbacks reach the view through getBaseView.
 */
package common.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.ssm.bean.UploadTokenBean;

import common.app.mvp.view.ReleaseView;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.DynamicModel;

/**
 * Posting a dynamic (model.releaseDynamic with a ReleaseTask) and the image upload token.
 */
public class ReleasePresenter extends BasePresenter<ReleaseView> {

    public ReleaseView view;
    public DynamicModel model = new DynamicModel();

    public ReleaseView getView() {
        return getBaseView();
    }

    @Override
    protected void onViewAttached(ReleaseView view) {
        this.view = view;
    }

    @Override
    protected void onViewDetached() {
        this.view = null;
    }

    public void requestUploadToken() {
        model.requestUploadToken(new PresenterCallback<UploadTokenBean>(this, UploadTokenBean.class) {
            @Override
            protected void success(UploadTokenBean data, String msg) {
                // A reply with no bean or no token string counts as an error. An empty or null
                // server message is replaced by a fixed fallback text.
                if (data == null || data.getToken() == null) {
                    getBaseView().showUploadError(msg == null || msg.isEmpty() ? "上传凭证获取失败" : msg);
                    return;
                }
                getBaseView().onUploadTokenLoaded(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showUploadError(msg);
            }
        });
    }
}

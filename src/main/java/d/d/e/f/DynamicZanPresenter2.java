package d.d.e.f;

import app.base.mvp.presenter.BasePresenter;

import com.vallanor.bean.DynamicBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.DynamicModel;

import d.d.e.c.DynamicView;

import java.util.Map;

/**
 * One tab of the square: its list, page by page, and likes from the list.
 */
public class DynamicZanPresenter2 extends BasePresenter<DynamicView> {

    public DynamicModel model = new DynamicModel();

    /**
     * params: type (5, 1, 2, 4), keyword, page and, after the first answer, time. The pull-to-
     * refresh header and the footer show progress, so no loading dialog here.
     */
    public void loadDynamicList(Map<String, Object> params) {
        model.loadDynamicList(new PresenterCallback<DynamicBean>(this, DynamicBean.class) {
            @Override
            protected void success(DynamicBean data, String msg) {
                if (data == null) {
                    getBaseView().onLoadFailure(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().onDynamicListLoaded(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onLoadFailure(msg);
            }
        }, params);
    }

    /**
     * Toggles the like; type 1 = dynamic.
     */
    public void zan(int dynamicId, int type) {
        model.zan(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onPraiseSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onPraiseFailure(msg);
            }
        }, dynamicId, type);
    }
}

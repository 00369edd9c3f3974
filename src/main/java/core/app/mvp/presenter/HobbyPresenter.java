package core.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.http.RequestQueue;
import core.app.mvp.model.UserModel;
import core.app.mvp.view.HobbyView;

import java.util.Map;

/**
 * Hobby labels: the list to choose from (HobbyDataListener through requestQueue) and saving the
 * choice.
 */
public class HobbyPresenter extends BasePresenter<HobbyView> {

    public UserModel model;
    /**
     * Starts the label list request of each HobbyDataListener added.
     */
    public final RequestQueue<HobbyDataListener> requestQueue = new RequestQueue<>(listener -> obtainModel().loadHobbyLabels(listener));

    public UserModel createModel() {
        return new UserModel();
    }

    public UserModel obtainModel() {
        if (model == null)
            model = createModel();
        return model;
    }

    /**
     * params: type 7 and like (the chosen labels joined with ",").
     */
    public void setMyHobby(Map<String, Object> params) {
        obtainModel().setHobby(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(String data, String msg) {
                getBaseView().onSetHobbySuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onSetHobbyFailed(msg);
            }
        }, params);
    }
}

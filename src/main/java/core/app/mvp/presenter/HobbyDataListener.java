/*
 * Callback for the hobby label request: it forwards the result to the HobbyPresenter's view and
 * shows loading around the request.
 */
package core.app.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import core.app.mvp.http.PresenterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback of the hobby label list (UserModel.loadHobbyLabels).
 */
public class HobbyDataListener extends PresenterCallback<List<String>> {

    public final HobbyPresenter presenter;

    public HobbyDataListener(HobbyPresenter presenter) {
        // The TypeToken subclass keeps the List<String> element type that erasure would otherwise
        // drop, so the base callback receives a full generic Type rather than a raw class.
        super(presenter, new TypeToken<List<String>>() {
        }.getType());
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
    protected void success(List<String> data, String msg) {
        // A null list is replaced by an empty one, so onHobbyLabelsLoaded never receives null.
        presenter.getBaseView().onHobbyLabelsLoaded(data == null ? new ArrayList<>() : data);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.getBaseView().onHobbyLabelsFailed(msg);
    }
}

/*
 * Drives the own-dynamics screen: loadData fetches a page of the user's dynamics, zan toggles a
 * like, and repository deletes one, all through a single DynamicModel made lazily by obtainModel.
 * Each result goes to a MyDynamicView callback: list failures to onListError, like outcomes to
 * onZanSuccess or onZanError, and errors reported through the callback's error hook to onError.
 */
package com.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.app.mvp.view.MyDynamicView;
import com.vallanor.bean.MyDynamicListBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.http.Repository;
import core.app.mvp.model.DynamicModel;

import module.app.mvp.presenter.DynamicDataRequest;

/**
 * The user's own dynamics: the list, likes, and deletion (repository.send with a
 * DynamicDataRequest).
 */
public class MyDynamicPresenter extends BasePresenter<MyDynamicView> {

    public DynamicModel model;
    /**
     * Deletes the dynamic whose id is sent.
     */
    public final Repository<DynamicDataRequest> repository = new Repository<>((request, id) -> obtainModel().deleteDynamic(request, id));

    public DynamicModel createModel() {
        return new DynamicModel();
    }

    /**
     * Creates the model on first use through createModel, so a subclass can supply its own. The
     * delete lambda in repository also calls this, so deletion does not depend on loadData having
     * run first.
     */
    public DynamicModel obtainModel() {
        if (model == null)
            model = createModel();
        return model;
    }

    public void loadData(int page) {
        obtainModel().loadMyDynamics(new PresenterCallback<MyDynamicListBean>(this, MyDynamicListBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(MyDynamicListBean data, String msg) {
                // A page with no data or a null info list counts as a list error, and an empty or
                // null server message is replaced by the fixed text 数据为空.
                if (data == null || data.getInfo() == null) {
                    getBaseView().onListError(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showDynamicList(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onListError(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().onError(msg);
            }
        }, page);
    }

    /**
     * Toggles the like; type 1 = dynamic.
     */
    public void zan(int dynamicId, int type) {
        // Unlike loadData, this callback has no start or finish hooks, so a like shows no loading
        // state.
        obtainModel().zan(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void success(String data, String msg) {
                getBaseView().onZanSuccess(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().onZanError(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().onError(msg);
            }
        }, dynamicId, type);
    }
}

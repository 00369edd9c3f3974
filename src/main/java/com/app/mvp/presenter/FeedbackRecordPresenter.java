/*
 * Loads one page of the user's feedback records through FeedbackModel and reports to the
 * FeedbackRecordView. The callback's start and finish hooks show and hide loading, a non-null
 * result goes to showRecords, and failures or an empty result go to showError.
 */
package com.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.app.mvp.view.FeedbackRecordView;
import com.vallanor.bean.FeedbackRecordBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.FeedbackModel;

/**
 * The user's past feedback, page by page.
 */
public class FeedbackRecordPresenter extends BasePresenter<FeedbackRecordView> {

    public FeedbackModel model = new FeedbackModel();

    public void loadData(int page) {
        model.loadRecords(new PresenterCallback<FeedbackRecordBean>(this, FeedbackRecordBean.class) {
            @Override
            protected void start() {
                getBaseView().showLoading();
            }

            @Override
            protected void finish() {
                getBaseView().hideLoading();
            }

            @Override
            protected void success(FeedbackRecordBean data, String msg) {
                // A success with no data is shown as an error, using the server message or, when
                // that is null or empty, the fixed text 数据为空.
                if (data == null) {
                    getBaseView().showError(msg == null || msg.isEmpty() ? "数据为空" : msg);
                    return;
                }
                getBaseView().showRecords(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showError(msg);
            }
        }, page);
    }
}

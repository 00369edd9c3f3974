/*
 * Callbacks FeedbackRecordPresenter calls: loading on and off around a request, then the records
 * or an error message.
 */
package com.app.mvp.view;

import com.vallanor.bean.FeedbackRecordBean;

/**
 * View of FeedbackRecordPresenter.
 */
public interface FeedbackRecordView {

    void showLoading();

    void hideLoading();

    void showError(String msg);

    void showRecords(FeedbackRecordBean bean);
}

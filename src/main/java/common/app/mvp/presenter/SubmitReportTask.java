/*
 * Reports one report submission to the ReportView passed at construction, not to the presenter's
 * base view. The server's failure reply goes to showSubmitError, while the error callback goes to
 * showError.
 */
package common.app.mvp.presenter;

import common.app.mvp.view.ReportView;

import core.app.mvp.http.PresenterCallback;

/**
 * Callback of a report submission (ReportModel.submitReport).
 */
public class SubmitReportTask extends PresenterCallback<String> {

    public final ReportPresenter presenter;
    public final ReportView view;

    public SubmitReportTask(ReportPresenter presenter, ReportView view) {
        super(presenter, String.class);
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    protected void start() {
        view.showLoading();
    }

    @Override
    protected void finish() {
        view.hideLoading();
    }

    @Override
    protected void success(String data, String msg) {
        // When the reply carries no data, the message text is shown as the result.
        view.onReportSuccess(data == null ? msg : data);
    }

    @Override
    protected void failure(int code, String msg) {
        view.showSubmitError(msg);
    }

    @Override
    protected void error(String msg) {
        view.showError(msg);
    }
}

package common.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import common.app.mvp.view.ReportView;

import core.app.mvp.model.ReportModel;

/**
 * Reporting a dynamic or a user: the screen loads the reasons (ReportItemsTask) and submits
 * (SubmitReportTask) through model.
 */
public class ReportPresenter extends BasePresenter<ReportView> {

    public ReportView view;
    public ReportModel model = new ReportModel();

    public ReportView getView() {
        return getBaseView();
    }

    @Override
    protected void onViewAttached(ReportView view) {
        this.view = view;
    }

    @Override
    protected void onViewDetached() {
        this.view = null;
    }
}

/*
 * Calls made by ReportItemsTask and SubmitReportTask: the reason list, loading around submission,
 * and the separate submit and general error paths.
 */
package common.app.mvp.view;

import java.util.List;

/**
 * View of ReportPresenter.
 */
public interface ReportView {

    void showReportItems(List<String> itemTitles);

    void showLoading();

    void hideLoading();

    void showError(String msg);

    void showSubmitError(String msg);

    void onReportSuccess(String data);
}

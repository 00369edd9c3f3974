/*
 * Fetches the list of report reasons and submits a report about a dynamic or a user through
 * ApiClient.post. Each outcome reaches the callback on the main thread.
 */
package core.app.mvp.model;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report reasons and report submission.
 */
public class ReportModel {

    public void loadReportItems(ApiCallback<List<String>> callback) {
        ApiClient.post(ApiPaths.REPORT_ITEMS, null, callback);
    }

    /**
     * reportType 1 = dynamic, 2 = user; reportId is that dynamic's or user's id.
     */
    public void submitReport(ApiCallback<String> callback, int reportId, int reportType, String title, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("report_id", reportId);
        params.put("report_type", reportType);
        // A null title or reason is sent as "", so both keys always carry a string value.
        params.put("title", title == null ? "" : title);
        params.put("reason", reason == null ? "" : reason);
        ApiClient.post(ApiPaths.REPORT, params, callback);
    }
}

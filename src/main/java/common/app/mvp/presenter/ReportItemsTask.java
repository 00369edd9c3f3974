/*
 * Parses the report reasons as a list of strings and passes them to the report screen.
 */
package common.app.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import core.app.mvp.http.PresenterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback of the report reasons (ReportModel.loadReportItems).
 */
public class ReportItemsTask extends PresenterCallback<List<String>> {

    public final ReportPresenter presenter;

    public ReportItemsTask(ReportPresenter presenter) {
        // The anonymous TypeToken subclass keeps the element type List<String> for parsing, which
        // List.class alone would lose.
        super(presenter, new TypeToken<List<String>>() {
        }.getType());
        this.presenter = presenter;
    }

    @Override
    protected void success(List<String> data, String msg) {
        // A null list becomes an empty one, so the view never receives null.
        presenter.getBaseView().showReportItems(data == null ? new ArrayList<>() : data);
    }

    @Override
    protected void failure(int code, String msg) {
        presenter.getBaseView().showError(msg);
    }
}

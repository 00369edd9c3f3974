package common.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.ReportActivity;
import com.vallanor.ui.activity.ReportActivity_ViewBinding;

/**
 * Click on report_commit, bound by ReportActivity_ViewBinding: hands the view to
 * ReportActivity.onCommitReport. The debouncing base drops a second click posted in the same frame.
 */
public class CommitClickListener extends DebouncingOnClickListener {
    private final ReportActivity target;

    public CommitClickListener(ReportActivity_ViewBinding binding, ReportActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onCommitReport(view);
    }
}

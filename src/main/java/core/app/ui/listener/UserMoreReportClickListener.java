package core.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.UserMoreActivity;
import com.vallanor.ui.activity.UserMoreActivity_ViewBinding;

/**
 * Click on user_more_report, bound by UserMoreActivity_ViewBinding: hands the view to
 * UserMoreActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class UserMoreReportClickListener extends DebouncingOnClickListener {
    private final UserMoreActivity target;

    public UserMoreReportClickListener(UserMoreActivity_ViewBinding binding, UserMoreActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

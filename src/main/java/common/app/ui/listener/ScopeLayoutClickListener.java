package common.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.ReleaseActivity;
import com.vallanor.ui.activity.ReleaseActivity_ViewBinding;

/**
 * Click on release_dynamic_scope_layout, bound by ReleaseActivity_ViewBinding: hands the view to
 * ReleaseActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class ScopeLayoutClickListener extends DebouncingOnClickListener {
    private final ReleaseActivity target;

    public ScopeLayoutClickListener(ReleaseActivity_ViewBinding binding, ReleaseActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

package module.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.DynamicScopeActivity;
import com.vallanor.ui.activity.DynamicScopeActivity_ViewBinding;

/**
 * Click on dynamic_scope_private_layout, bound by DynamicScopeActivity_ViewBinding: hands the view to
 * DynamicScopeActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class DynamicScopePrivateListener extends DebouncingOnClickListener {
    private final DynamicScopeActivity target;

    public DynamicScopePrivateListener(DynamicScopeActivity_ViewBinding binding, DynamicScopeActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

package module.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.DynamicDetailActivity_ViewBinding;

/**
 * Click on dynamic_detail_back, bound by DynamicDetailActivity_ViewBinding: hands the view to
 * DynamicDetailActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class DynamicDetailBackListener extends DebouncingOnClickListener {
    private final DynamicDetailActivity target;

    public DynamicDetailBackListener(DynamicDetailActivity_ViewBinding binding, DynamicDetailActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

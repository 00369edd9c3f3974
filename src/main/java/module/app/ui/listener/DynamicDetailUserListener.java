package module.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.DynamicDetailActivity_ViewBinding;

/**
 * Click on dynamic_detail_user_layout, bound by DynamicDetailActivity_ViewBinding: hands the view to
 * DynamicDetailActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class DynamicDetailUserListener extends DebouncingOnClickListener {
    private final DynamicDetailActivity target;

    public DynamicDetailUserListener(DynamicDetailActivity_ViewBinding binding, DynamicDetailActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

package core.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.SettingNameActivity;
import com.vallanor.ui.activity.SettingNameActivity_ViewBinding;

/**
 * Click on setting_name_confirm, bound by SettingNameActivity_ViewBinding: hands the view to
 * SettingNameActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class SettingNameConfirmClickListener extends DebouncingOnClickListener {
    private final SettingNameActivity target;

    public SettingNameConfirmClickListener(SettingNameActivity_ViewBinding binding, SettingNameActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

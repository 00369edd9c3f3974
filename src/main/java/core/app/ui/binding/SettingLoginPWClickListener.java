package core.app.ui.binding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.SettingLoginPWActivity;
import com.vallanor.ui.activity.SettingLoginPWActivity_ViewBinding;

/**
 * Click on setting_pw_confirm, bound by SettingLoginPWActivity_ViewBinding: hands the view to
 * SettingLoginPWActivity.onNext. The debouncing base drops a second click posted in the same frame.
 */
public class SettingLoginPWClickListener extends DebouncingOnClickListener {
    private final SettingLoginPWActivity target;

    public SettingLoginPWClickListener(SettingLoginPWActivity_ViewBinding binding, SettingLoginPWActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onNext(view);
    }
}

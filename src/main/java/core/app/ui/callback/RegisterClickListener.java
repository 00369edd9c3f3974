package core.app.ui.callback;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.AdminLoginActivity;
import com.vallanor.ui.activity.AdminLoginActivity_ViewBinding;

/**
 * Click on login_admin_register, bound by AdminLoginActivity_ViewBinding: hands the view to
 * AdminLoginActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class RegisterClickListener extends DebouncingOnClickListener {
    private final AdminLoginActivity target;

    public RegisterClickListener(AdminLoginActivity_ViewBinding binding, AdminLoginActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

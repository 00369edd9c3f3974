package app.core.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.CodeLoginActivity;
import com.vallanor.ui.activity.CodeLoginActivity_ViewBinding;

/**
 * Click on login_code_login, bound by CodeLoginActivity_ViewBinding: hands the view to
 * CodeLoginActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class LoginClickListener extends DebouncingOnClickListener {
    private final CodeLoginActivity target;

    public LoginClickListener(CodeLoginActivity_ViewBinding binding, CodeLoginActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

package app.core.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.CodeLoginActivity;
import com.vallanor.ui.activity.CodeLoginActivity_ViewBinding;

/**
 * Click on login_code_protocol, bound by CodeLoginActivity_ViewBinding: hands the view to
 * CodeLoginActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class ProtocolClickListener extends DebouncingOnClickListener {
    private final CodeLoginActivity target;

    public ProtocolClickListener(CodeLoginActivity_ViewBinding binding, CodeLoginActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

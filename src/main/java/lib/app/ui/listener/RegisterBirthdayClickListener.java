package lib.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.RegisterActivity;
import com.vallanor.ui.activity.RegisterActivity_ViewBinding;

/**
 * Click on register_birthday_layout, bound by RegisterActivity_ViewBinding: hands the view to
 * RegisterActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class RegisterBirthdayClickListener extends DebouncingOnClickListener {
    private final RegisterActivity target;

    public RegisterBirthdayClickListener(RegisterActivity_ViewBinding binding, RegisterActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

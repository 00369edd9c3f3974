package app.core.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.CodeInspectActivity;
import com.vallanor.ui.activity.CodeInspectActivity_ViewBinding;

/**
 * Click on code_inspect_down_tv, bound by CodeInspectActivity_ViewBinding: hands the view to
 * CodeInspectActivity.reSendCode. The debouncing base drops a second click posted in the same frame.
 */
public class ReSendCodeClickListener extends DebouncingOnClickListener {
    private final CodeInspectActivity target;

    public ReSendCodeClickListener(CodeInspectActivity_ViewBinding binding, CodeInspectActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.reSendCode(view);
    }
}

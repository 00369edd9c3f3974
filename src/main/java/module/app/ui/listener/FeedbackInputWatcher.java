package module.app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.vallanor.ui.activity.FeedbackActivity;
import com.vallanor.ui.activity.FeedbackActivity_ViewBinding;

/**
 * Watches feed_back_input_edt, bound by FeedbackActivity_ViewBinding: the edited text is handed to
 * FeedbackActivity.onTextChanged once the change is applied.
 */
public class FeedbackInputWatcher implements TextWatcher {
    private final FeedbackActivity target;

    public FeedbackInputWatcher(FeedbackActivity_ViewBinding binding, FeedbackActivity target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        target.onTextChanged(s);
    }
}

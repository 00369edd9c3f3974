package module.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.FeedbackActivity;
import com.vallanor.ui.activity.FeedbackActivity_ViewBinding;

/**
 * Click on feed_back_commit, bound by FeedbackActivity_ViewBinding: hands the view to
 * FeedbackActivity.onCommit. The debouncing base drops a second click posted in the same frame.
 */
public class FeedbackCommitListener extends DebouncingOnClickListener {
    private final FeedbackActivity target;

    public FeedbackCommitListener(FeedbackActivity_ViewBinding binding, FeedbackActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onCommit(view);
    }
}

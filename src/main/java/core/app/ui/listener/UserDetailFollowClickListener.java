package core.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.activity.UserDetailActivity_ViewBinding;

/**
 * Click on user_detail_on_follow, bound by UserDetailActivity_ViewBinding: hands the view to
 * UserDetailActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class UserDetailFollowClickListener extends DebouncingOnClickListener {
    private final UserDetailActivity target;

    public UserDetailFollowClickListener(UserDetailActivity_ViewBinding binding, UserDetailActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

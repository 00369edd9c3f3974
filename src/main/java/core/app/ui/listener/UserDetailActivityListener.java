package core.app.ui.listener;

import com.vallanor.adapter.recview.UserDetailRecViewAdapter;
import com.vallanor.ui.activity.UserDetailActivity;

/**
 * The user page's row listener. UserDetailRecViewAdapter casts to this class and reaches the
 * activity through the public field to open a dynamic or send a like.
 */
public class UserDetailActivityListener implements UserDetailRecViewAdapter.OnViewClickListener {
    public final UserDetailActivity activity;

    public UserDetailActivityListener(UserDetailActivity activity) {
        this.activity = activity;
    }
}

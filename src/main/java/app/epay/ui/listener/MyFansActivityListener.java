package app.epay.ui.listener;

import com.vallanor.adapter.recview.MyFansRecViewAdapter;
import com.vallanor.ui.activity.MyFansActivity;

/**
 * The fans list's row listener. MyFansRecViewAdapter casts to this class and reaches the activity
 * through the public field: the follow button stores the row and user id and asks the activity's
 * presenter to follow; the avatar opens the user's page.
 */
public class MyFansActivityListener implements MyFansRecViewAdapter.OnFollowFansListener {
    public final MyFansActivity activity;

    public MyFansActivityListener(MyFansActivity activity) {
        this.activity = activity;
    }
}

package app.epay.ui.listener;

import com.vallanor.adapter.recview.MyFollowRecViewAdapter;
import com.vallanor.ui.activity.MyFollowActivity;

/**
 * The follow list's row listener. MyFollowRecViewAdapter casts to this class and reaches the
 * activity through the public field (profile, unfollow), or calls openChat for the chat button.
 */
public class MyFollowActivityListener implements MyFollowRecViewAdapter.OnItemClickListener {
    public final MyFollowActivity activity;

    public MyFollowActivityListener(MyFollowActivity activity) {
        this.activity = activity;
    }

    /**
     * The app has no chat screen, so the tap only tells the user that chatting is not available.
     */
    public void openChat(int userId) {
        activity.showInfo("暂未开放聊天功能");
    }
}

package app.core.ui.activity;

import android.util.Pair;

import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.ReportActivity;
import com.vallanor.ui.activity.UserMoreActivity;
import com.vallanor.ui.widget.popup.SharePopupWindow;

/**
 * Handles the detail page's menu panel. The first two items share (there is no share SDK, so they
 * only say so); the third blocks the author on the author's "more" screen; the fourth opens the
 * report screen for this dynamic (report_type 1).
 */
public class ShareItemClickListener implements SharePopupWindow.OnWindowItemClickListener {
    public final DynamicDetailActivity activity;

    public ShareItemClickListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstItemClick() {
        activity.showToast("暂未开放分享");
    }

    @Override
    public void onSecondItemClick() {
        activity.showToast("暂未开放分享");
    }

    @Override
    public void onThirdItemClick() {
        // userId stays -1 until the detail has loaded; there is nobody to block before that.
        if (activity.userId == -1) {
            return;
        }
        activity.openActivityWithExtras(UserMoreActivity.class,
                new Pair[]{new Pair<>("user_id", activity.userId)});
    }

    @Override
    public void onFourthItemClick() {
        activity.openActivityWithExtras(ReportActivity.class,
                new Pair[]{new Pair<>("report_type", 1), new Pair<>("report_id", activity.dynamicId)});
    }
}

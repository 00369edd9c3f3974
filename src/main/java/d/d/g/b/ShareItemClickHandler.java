package d.d.g.b;

import android.util.Pair;

import com.vallanor.bean.DynamicBean;
import com.vallanor.ui.activity.ReportActivity;
import com.vallanor.ui.activity.UserMoreActivity;
import com.vallanor.ui.fragment.DynamicFragment;
import com.vallanor.ui.widget.popup.SharePopupWindow;

import java.util.List;

/**
 * Handles the square's "more" panel for one entry. The first two items share (there is no share
 * SDK, so they only say so); the third blocks the entry's author on the author's "more" screen,
 * whose confirmation refreshes the square; the fourth opens the report screen for the entry
 * (report_type 1), whose success removes the row at the fragment's current position.
 */
public class ShareItemClickHandler implements SharePopupWindow.OnWindowItemClickListener {
    public final DynamicFragment fragment;
    /**
     * Id of the entry the panel was opened for.
     */
    public final int dynamicId;

    public ShareItemClickHandler(DynamicFragment fragment, int dynamicId) {
        this.fragment = fragment;
        this.dynamicId = dynamicId;
    }

    @Override
    public void onFirstItemClick() {
        fragment.showToast("暂未开放分享");
    }

    @Override
    public void onSecondItemClick() {
        fragment.showToast("暂未开放分享");
    }

    @Override
    public void onThirdItemClick() {
        // The author comes from the row the panel was opened on; a list changed since then has
        // no author to block.
        List<DynamicBean.DataBean> data = fragment.adapter == null ? null : fragment.adapter.getData();
        int position = fragment.currentPosition;
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        DynamicFragment.start(fragment, UserMoreActivity.class,
                new Pair[]{new Pair<>("user_id", data.get(position).getUser_id())});
    }

    @Override
    public void onFourthItemClick() {
        DynamicFragment.start(fragment, ReportActivity.class,
                new Pair[]{new Pair<>("report_type", 1), new Pair<>("report_id", dynamicId)});
    }
}

package common.app.ui.listener;

import android.widget.ImageView;

import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.ui.activity.ReleaseActivity;

import lib.common.util.helper.ImageClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The release screen's image grid listener: the add tile opens the camera/gallery popup (behind
 * the permission check), and a picture opens the full-screen viewer on the attached pictures.
 */
public class ItemClickListener implements FeedbackRecViewAdapter.FeedbackItemClickListener {
    public final ReleaseActivity activity;

    public ItemClickListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddImageClick() {
        ReleaseActivity.openCameraWindow(activity);
    }

    @Override
    public void onImageClick(int position, ImageView imageView) {
        FeedbackRecViewAdapter adapter = ReleaseActivity.getAdapter(activity);
        if (adapter == null || position < 0) {
            return;
        }
        // Pictures sit ahead of the add tile, so the adapter position is also the index among
        // the pictures.
        List<String> urls = new ArrayList<>();
        for (FeedbackBean item : adapter.getItems()) {
            if (item.getType() == FeedbackBean.ITEM_TYPE_IMG) {
                urls.add(item.getLoadImg());
            }
        }
        ImageClickHandler.handleClick(activity, position, urls, imageView);
    }
}

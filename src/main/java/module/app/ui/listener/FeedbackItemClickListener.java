package module.app.ui.listener;

import android.widget.ImageView;

import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.ui.activity.FeedbackActivity;

import lib.common.util.helper.ImageClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form's image grid listener: the add tile opens the gallery picker (behind the
 * permission check), and a picture opens the full-screen viewer on the attached pictures.
 */
public class FeedbackItemClickListener implements FeedbackRecViewAdapter.FeedbackItemClickListener {
    public final FeedbackActivity activity;

    public FeedbackItemClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddImageClick() {
        FeedbackActivity.openImagePicker(activity);
    }

    @Override
    public void onImageClick(int position, ImageView imageView) {
        FeedbackRecViewAdapter adapter = FeedbackActivity.getAdapter(activity);
        if (adapter == null || position < 0) {
            return;
        }
        // Pictures sit ahead of the add tile, so the adapter position is also the index among
        // the pictures.
        List<String> urls = new ArrayList<>();
        for (FeedbackBean item : adapter.getData()) {
            if (item.getType() == FeedbackBean.ITEM_TYPE_IMG) {
                urls.add(item.getLoadImg());
            }
        }
        ImageClickHandler.handleClick(activity, position, urls, imageView);
    }
}

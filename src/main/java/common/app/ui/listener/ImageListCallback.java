package common.app.ui.listener;

import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.ui.activity.ReleaseActivity;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Drag rules of the release screen's image grid: only pictures move, never the add tile. A swap
 * also swaps the uploaded URLs, which UploadCallback keeps in the grid's order, so the post sends
 * the pictures in the order shown.
 */
public class ImageListCallback implements DragRecyclerView.InnerCallBack {
    public final ReleaseActivity activity;
    /**
     * The list the grid's adapter was built with.
     */
    public final List<FeedbackBean> items;

    public ImageListCallback(ReleaseActivity activity, List<FeedbackBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public boolean canDrag(int position) {
        return ReleaseActivity.isImage(activity, position);
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        return ReleaseActivity.canSwapItems(activity, fromPosition, toPosition);
    }

    @Override
    public void onSwap(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        List paths = ReleaseActivity.getImagePaths(activity);
        if (fromPosition < paths.size() && toPosition < paths.size()) {
            Collections.swap(paths, fromPosition, toPosition);
        }
    }
}

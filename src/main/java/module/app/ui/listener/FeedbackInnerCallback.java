package module.app.ui.listener;

import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.ui.activity.FeedbackActivity;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Drag rules of the feedback form's image grid: only pictures move, never the add tile. A swap
 * also swaps the uploaded URLs, which FeedbackUploadCallback keeps in the grid's order, so the
 * form sends the pictures in the order shown.
 */
public class FeedbackInnerCallback implements DragRecyclerView.InnerCallBack {
    public final FeedbackActivity activity;
    /**
     * The list the grid's adapter was built with.
     */
    public final List<FeedbackBean> items;

    public FeedbackInnerCallback(FeedbackActivity activity, List<FeedbackBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public boolean canDrag(int position) {
        return FeedbackActivity.canDrag(activity, position);
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        return FeedbackActivity.canSwap(activity, fromPosition, toPosition);
    }

    @Override
    public void onSwap(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        List urls = FeedbackActivity.getSelectedImages(activity);
        if (fromPosition < urls.size() && toPosition < urls.size()) {
            Collections.swap(urls, fromPosition, toPosition);
        }
    }
}

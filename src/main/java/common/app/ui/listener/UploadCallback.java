package common.app.ui.listener;

import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.ui.activity.ReleaseActivity;

import common.util.upload.UploadListener;

import java.util.List;

/**
 * Upload results of the release screen's pictures, one per file. Each stored URL goes to the front
 * of imagePaths (sent as "imgs") and of the grid, so both keep the same order; a failure is shown
 * as a toast.
 */
public class UploadCallback implements UploadListener {
    public final ReleaseActivity activity;

    public UploadCallback(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadSuccess(String url) {
        List paths = ReleaseActivity.getImagePaths(activity);
        paths.add(0, url);
        FeedbackRecViewAdapter adapter = ReleaseActivity.getAdapter(activity);
        if (adapter != null) {
            adapter.addImage(url);
        }
    }

    @Override
    public void onUploadFailure(String message) {
        ReleaseActivity.showMessage(activity, message);
    }
}

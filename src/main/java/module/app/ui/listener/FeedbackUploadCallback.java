package module.app.ui.listener;

import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.ui.activity.FeedbackActivity;

import common.util.upload.UploadListener;

import java.util.List;

/**
 * Upload results of the feedback form's pictures, one per file. Each stored URL goes to the front
 * of selectedImages (sent as "img") and of the grid, so both keep the same order; a failure is
 * shown in a dialog.
 */
public class FeedbackUploadCallback implements UploadListener {
    public final FeedbackActivity activity;

    public FeedbackUploadCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadSuccess(String url) {
        List urls = FeedbackActivity.getSelectedImages(activity);
        urls.add(0, url);
        FeedbackRecViewAdapter adapter = FeedbackActivity.getAdapter(activity);
        if (adapter != null) {
            adapter.addImage(url);
        }
    }

    @Override
    public void onUploadFailure(String message) {
        FeedbackActivity.displayMessage(activity, message);
    }
}

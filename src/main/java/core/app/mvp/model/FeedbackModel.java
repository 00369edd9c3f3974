/*
 * Wraps the three feedback calls. Each one builds a JSON body, or sends none, and hands it with
 * the caller's callback to ApiClient.post. Because it extends UploadModel, it can also fetch the
 * image-upload token.
 */
package core.app.mvp.model;

import com.vallanor.bean.FeedbackRecordBean;
import com.vallanor.bean.FeedbackTypeBean;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback types, submission and the user's feedback records.
 */
public class FeedbackModel extends UploadModel {

    public void getFeedbackTypes(ApiCallback<List<FeedbackTypeBean>> callback) {
        // A null body goes out as an empty JSON object, because ApiClient.post replaces null with
        // an empty map.
        ApiClient.post(ApiPaths.FEEDBACK_TYPES, null, callback);
    }

    /**
     * params: cont, feed_id, optional mobile and img (URLs joined with ",").
     */
    public void addFeedback(ApiCallback<String> callback, Map<String, Object> params) {
        ApiClient.post(ApiPaths.FEEDBACK, params, callback);
    }

    public void loadRecords(ApiCallback<FeedbackRecordBean> callback, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        ApiClient.post(ApiPaths.FEEDBACK_RECORDS, params, callback);
    }
}

package core.app.mvp.model;

import com.ssm.bean.UploadTokenBean;

import core.app.mvp.http.ApiCallback;
import core.app.mvp.http.ApiClient;
import core.app.mvp.http.ApiPaths;

/**
 * The image-upload token (filename, qnyurl, token) the upload helpers need.
 */
public class UploadModel {

    public void requestUploadToken(ApiCallback<UploadTokenBean> callback) {
        ApiClient.post(ApiPaths.UPLOAD_TOKEN, null, callback);
    }
}

package module.common.upload;

import common.util.upload.UploadHelper;

/**
 * The name FeedbackActivity and PersonDataActivity use for {@link UploadHelper}
 * (UploadManager.getInstance() is UploadHelper.getInstance()).
 */
public class UploadManager extends UploadHelper {

    protected UploadManager() {
    }
}

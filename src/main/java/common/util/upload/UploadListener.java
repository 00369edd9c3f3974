package common.util.upload;

/**
 * Result of one file's upload, on the main thread. For a list, one call per file, in list order.
 */
public interface UploadListener {

    /** url is where the uploaded image is stored. */
    void onUploadSuccess(String url);

    void onUploadFailure(String message);
}

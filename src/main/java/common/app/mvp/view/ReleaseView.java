/*
 * Calls made by ReleasePresenter and ReleaseTask: the loading pair around posting, the posting
 * result, and the upload token or its error message.
 */
package common.app.mvp.view;

import com.ssm.bean.UploadTokenBean;
import com.vallanor.bean.ReleaseDynamicBean;

/**
 * View of ReleasePresenter (post a dynamic).
 */
public interface ReleaseView {

    void showLoading();

    void hideLoading();

    void showError(String msg);

    void onReleaseSuccess(ReleaseDynamicBean data);

    void showUploadError(String msg);

    void onUploadTokenLoaded(UploadTokenBean token);
}

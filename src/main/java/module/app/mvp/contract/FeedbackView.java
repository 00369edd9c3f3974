package module.app.mvp.contract;

import com.ssm.bean.UploadTokenBean;
import com.vallanor.bean.FeedbackTypeBean;

import java.util.List;

/**
 * View of FeedbackPresenter.
 */
public interface FeedbackView {

    void showFeedbackTypes(List<FeedbackTypeBean> list);

    void showFailure(String message);

    void showWarning(String message);

    void showError(String message);

    void onSubmitStart();

    void onSubmitEnd();

    /**
     * The feedback was taken: the screen thanks the user and closes.
     */
    void onFinishWithMessage(String message);

    void onUploadTokenReceived(UploadTokenBean token);
}

/*
 * Drives the feedback screen through FeedbackModel with three requests, each answered by an
 * anonymous PresenterCallback that forwards outcomes to the FeedbackView. They fetch the type
 * list, submit the feedback with start and end hooks, and request an upload token. Failures with a
 * code and other errors go to separate view methods, so the view can present them differently.
 */
package module.app.mvp.presenter;

import app.base.mvp.presenter.BasePresenter;

import com.google.gson.reflect.TypeToken;
import com.ssm.bean.UploadTokenBean;
import com.vallanor.bean.FeedbackTypeBean;

import core.app.mvp.http.PresenterCallback;
import core.app.mvp.model.FeedbackModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import module.app.mvp.contract.FeedbackView;

/**
 * Feedback: its types, the image upload token and the submission.
 */
public class FeedbackPresenter extends BasePresenter<FeedbackView> {

    public FeedbackModel model = new FeedbackModel();

    public void getFeedbackTypes() {
        // The TypeToken's anonymous subclass carries the generic List<FeedbackTypeBean> type so
        // the callback can parse a list; a plain Class object could not express that element type.
        model.getFeedbackTypes(new PresenterCallback<List<FeedbackTypeBean>>(this, new TypeToken<List<FeedbackTypeBean>>() {
        }.getType()) {
            @Override
            protected void success(List<FeedbackTypeBean> data, String msg) {
                // A null list becomes an empty ArrayList, so showFeedbackTypes never receives
                // null.
                getBaseView().showFeedbackTypes(data == null ? new ArrayList<>() : data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        });
    }

    /**
     * params: cont, feed_id, optional mobile and img.
     */
    public void addFeedback(Map<String, Object> params) {
        // Only this request overrides start and finish, driving onSubmitStart and onSubmitEnd
        // around it; success hands the view the server message rather than the parsed data.
        model.addFeedback(new PresenterCallback<String>(this, String.class) {
            @Override
            protected void start() {
                getBaseView().onSubmitStart();
            }

            @Override
            protected void finish() {
                getBaseView().onSubmitEnd();
            }

            @Override
            protected void success(String data, String msg) {
                getBaseView().onFinishWithMessage(msg);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showFailure(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        }, params);
    }

    public void requestUploadToken() {
        model.requestUploadToken(new PresenterCallback<UploadTokenBean>(this, UploadTokenBean.class) {
            @Override
            protected void success(UploadTokenBean data, String msg) {
                // A null data object or null token is reported as a warning instead of reaching
                // onUploadTokenReceived; a null or empty server message is replaced by the fixed
                // fallback text.
                if (data == null || data.getToken() == null) {
                    getBaseView().showWarning(msg == null || msg.isEmpty() ? "上传凭证获取失败" : msg);
                    return;
                }
                getBaseView().onUploadTokenReceived(data);
            }

            @Override
            protected void failure(int code, String msg) {
                getBaseView().showWarning(msg);
            }

            @Override
            protected void error(String msg) {
                getBaseView().showError(msg);
            }
        });
    }
}

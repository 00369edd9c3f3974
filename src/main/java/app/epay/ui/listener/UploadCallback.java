package app.epay.ui.listener;

import com.vallanor.ui.activity.PersonDataActivity;

import app.epay.mvp.presenter.PersonDataPresenter;
import common.util.upload.UploadListener;

import java.util.Map;

/**
 * Upload result of the profile screen's new avatar. The stored URL becomes the avatar and is
 * saved to the profile as update type 1 ("img"); the reply reloads the profile. A failure is
 * shown in a dialog.
 */
public class UploadCallback implements UploadListener {
    public final PersonDataActivity activity;

    public UploadCallback(PersonDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadSuccess(String url) {
        PersonDataActivity.setAvatarUrl(activity, url);
        Map params = PersonDataActivity.getParams(activity);
        // The shared map is cleared first, like every other profile update, so only the avatar is
        // sent.
        params.clear();
        params.put("type", 1);
        params.put("img", url);
        ((PersonDataPresenter) PersonDataActivity.getPresenter(activity)).updateUserInfo(params);
    }

    @Override
    public void onUploadFailure(String message) {
        PersonDataActivity.showMessageDialog(activity, message);
    }
}

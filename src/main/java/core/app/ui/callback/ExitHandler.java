package core.app.ui.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallanor.ui.activity.AdminLoginActivity;

import java.lang.ref.WeakReference;

/**
 * Receives the message AdminLoginActivity.onKeyDown sends 2000 ms after the first back press and
 * clears the activity's back flag, so a later press starts over instead of exiting.
 */
public class ExitHandler extends Handler {
    private final WeakReference<AdminLoginActivity> _activity;

    public ExitHandler(AdminLoginActivity activity) {
        super(Looper.getMainLooper());
        _activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdminLoginActivity activity = _activity.get();
        if (activity != null) {
            AdminLoginActivity.setBackPressed(activity, false);
        }
    }
}

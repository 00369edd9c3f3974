package shared.app.ui.fragment.main;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.vallanor.adapter.recview.MyMenuRecViewAdapter;
import com.vallanor.ui.activity.AdminLoginActivity;
import com.vallanor.ui.fragment.main.MainMyFragment;

/**
 * The "my" tab's menu listener. MyMenuRecViewAdapter casts to this class and opens each row's
 * screen from the public fragment field; the logout row's confirm dialog ends in onDialogClick.
 */
public class MyMenuListener implements MyMenuRecViewAdapter.OnMenuClickListener {
    public final MainMyFragment fragment;

    public MyMenuListener(MainMyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logout, on the dialog's confirm button: clears the cached token, so the welcome screen sends
     * the next start to the login screen too, opens the login screen and closes the menu screen
     * behind it.
     */
    public void onDialogClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        dialog.dismiss();
        fragment.saveCache("app_user_token", "");
        MainMyFragment.startPage(fragment, AdminLoginActivity.class);
        FragmentActivity host = fragment.getActivity();
        if (host != null) {
            host.finish();
        }
    }
}

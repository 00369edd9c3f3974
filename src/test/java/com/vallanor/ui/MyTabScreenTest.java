package com.vallanor.ui;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;
import com.vallanor.SocialScreenTest;
import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.activity.WelComeActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The my tab's jobs start as the app does for a user who logged in before: WelComeActivity with a cached
 * token opens MenuActivity, and the my tab shows the user's info.
 */
public abstract class MyTabScreenTest extends SocialScreenTest {
    protected MenuActivity menu;

    /** Signs the user in (cached token), starts the app at the splash and opens the my tab; waits for the nickname. */
    protected MenuActivity openMyTab(String mobile, String password) throws Exception {
        signIn(mobile, password);
        launch(WelComeActivity.class);
        // The splash waits 1500 ms before it opens the menu.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        menu = awaitScreen(MenuActivity.class);
        ((RadioButton) view(R.id.menu_tab_my)).performClick();
        String nickname = user(mobile).getString("nickname");
        await(() -> menu.findViewById(R.id.main_my_name) != null && text(R.id.main_my_name).equals(nickname));
        return menu;
    }

    /** Lets the views lay out (RecyclerView rows appear in a layout pass). */
    protected void layout() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        idle();
    }

    /** The row view at the adapter position of the list; fails when it is not shown. */
    protected View row(int listId, int position) {
        layout();
        RecyclerView list = view(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("No row " + position + " in " + activity.getResources().getResourceEntryName(listId)
                    + " (" + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " items)");
        }
        return holder.itemView;
    }

    /** Clicks the view with the id inside the row. */
    protected void clickInRow(int listId, int position, int viewId) {
        View view = row(listId, position).findViewById(viewId);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(viewId) + " in the row");
        }
        view.performClick();
        idle();
    }

    /** Presses the button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top (the app's are AppCompat dialogs). */
    protected void pressDialog(int which) {
        android.app.Dialog dialog = dialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            fail("No alert dialog shows; dialog: " + dialogTexts());
        }
        idle();
    }

    /**
     * Hands the result of the finished child screen to the screen that opened it for a result (Robolectric does not
     * do it by itself); the parent becomes the current screen again.
     */
    protected void returnTo(android.app.Activity parent, android.app.Activity child) {
        if (!child.isFinishing()) {
            fail(child.getClass().getSimpleName() + " did not close; it shows: " + texts(child.getWindow().getDecorView()));
        }
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(child);
        org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        activity = parent;
        idle();
    }

    /** The click debounce (AspectManager) is a process-wide singleton: forget the last test's clicks. */
    @org.junit.Before
    public void forgetLastClick() throws Exception {
        java.lang.reflect.Field field = common.aop.core.helper.AspectManager.class.getDeclaredField("_lastViewId");
        field.setAccessible(true);
        field.setInt(common.aop.core.helper.AspectManager.aspectOf(), View.NO_ID);
    }

    /** Pulls the list's refresh layout up for the next page, as a user's swipe at the end of the list does. */
    protected void loadMore(int refreshLayoutId) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout layout = view(refreshLayoutId);
        layout.autoLoadMore(0, 1, 1f, false);
        // Let the layout's animation run to the load-more state and back.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Rows of data the list shows (0 before it has an adapter; the app's adapters show an empty list as one placeholder row). */
    protected int rows(int listId) {
        RecyclerView list = view(listId);
        if (list.getAdapter() instanceof com.ssm.mvp.adapter.recview.RcvBaseAdapter) {
            java.util.List<?> data = ((com.ssm.mvp.adapter.recview.RcvBaseAdapter<?>) list.getAdapter()).getData();
            return data == null ? 0 : data.size();
        }
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The user record of the server's state with the id. */
    protected static JSONObject userById(int userId) throws Exception {
        synchronized (server) {
            return server.user(userId);
        }
    }
}

package com.vallanor.ui;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.SocialScreenTest;
import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.activity.WelComeActivity;
import com.vallanor.ui.fragment.DynamicFragment;
import com.vallanor.ui.fragment.main.MainSquareFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Helpers for the square's jobs: start the program signed in (a cached token) from WelComeActivity, reach the
 * square's pages, their rows and the popups the rows open, and read the dynamics in the server's state.
 * The seed user signed in is Lina (1001); Marco (1002) follows her and she follows him.
 */
public abstract class SquareScreenTest extends SocialScreenTest {
    protected static final String LINA = "13800000001";
    protected static final int LINA_ID = 1001;
    protected static final int MARCO_ID = 1002;
    protected static final int YUKI_ID = 1003;

    /** Signed in as Lina, starts at the splash screen and waits for the menu with the square's first page. */
    protected MenuActivity openSquare() {
        signIn(LINA, "lina1234");
        launch(WelComeActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        MenuActivity menu = awaitScreen(MenuActivity.class);
        await(() -> page(0) != null && page(0).adapter != null && rows(page(0)) > 0);
        firstPage = page(0);
        return menu;
    }

    /** The square's first page (recommended), kept while other screens are on top. */
    protected DynamicFragment firstPage;

    /** Runs the main looper with a frame's worth of time, so layouts and animations go on. */
    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    protected MainSquareFragment square(MenuActivity menu) {
        return menu.squareFragment;
    }

    /** The square's page at tab position (0..3) once created, or null. */
    protected DynamicFragment page(int position) {
        if (!(activity instanceof MenuActivity) || ((MenuActivity) activity).squareFragment == null) {
            return null;
        }
        MainSquareFragment square = ((MenuActivity) activity).squareFragment;
        if (!square.isAdded()) {
            return null;
        }
        Fragment fragment = square.getChildFragmentManager().findFragmentByTag("f" + position);
        if (fragment == null && position < square.fragmentList.size() && square.fragmentList.get(position).isAdded()) {
            fragment = square.fragmentList.get(position);
        }
        return (DynamicFragment) fragment;
    }

    /** The texts of the page's rows as the server sent them (all loaded rows, shown or not). */
    protected static String listed(DynamicFragment page) {
        StringBuilder sb = new StringBuilder();
        if (page.adapter != null && page.adapter.getData() != null) {
            for (com.vallanor.bean.DynamicBean.DataBean bean : page.adapter.getData()) {
                sb.append(bean.getNickname()).append(": ").append(bean.getDynamic_cont()).append(" | ");
            }
        }
        return sb.toString();
    }

    protected static int rows(DynamicFragment page) {
        return page.adapter == null ? 0 : page.adapter.getItemCount();
    }

    /** The shown row (item view) of a list whose texts hold the text; fails when none shows. */
    protected View row(RecyclerView list, String text) {
        frames(3);
        // Rows below the screen are not laid out: scroll the list to the row first.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof com.ssm.mvp.adapter.recview.RcvBaseAdapter) {
            java.util.List<?> data = ((com.ssm.mvp.adapter.recview.RcvBaseAdapter<?>) adapter).getData();
            for (int i = 0; data != null && i < data.size(); i++) {
                if (new com.google.gson.Gson().toJson(data.get(i)).contains(text)) {
                    list.scrollToPosition(i);
                    frames(3);
                    break;
                }
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        fail("No row with \"" + text + "\" in the list; it shows: " + texts(list));
        return null;
    }

    /** Clicks a view of a list's row. */
    protected void clickIn(View row, int id) {
        View view = row.findViewById(id);
        if (view == null) {
            fail("No view " + row.getResources().getResourceEntryName(id) + " in the row " + texts(row));
        }
        view.performClick();
        idle();
    }

    protected static String textIn(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The popup window shown last (the share / camera popups), failing when none shows. */
    protected PopupWindow popup() {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            fail("No popup shows");
        }
        return popup;
    }

    /** Clicks the item of the popup on top whose text is the title (the clickable view holding it). */
    protected void clickPopupItem(String title) {
        PopupWindow popup = popup();
        frames(3);
        View label = find(popup.getContentView(), title);
        if (label == null) {
            fail("No item \"" + title + "\" in the popup; it shows: " + texts(popup.getContentView()));
        }
        View clickable = label;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the positive button of the dialog on top (the program's dialogs are AndroidX AlertDialogs). */
    protected void confirm() {
        android.app.Dialog shown = dialog();
        if (shown instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) shown).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } else {
            confirmDialog();
        }
    }

    // ----- the server's state -----

    /** The dynamic with the id in the server's state, or null. */
    protected static JSONObject dynamic(int dynamicId) throws Exception {
        synchronized (server) {
            return server.find("dynamics", "dynamic_id", dynamicId);
        }
    }

    /** The dynamic whose text is cont in the server's state, or null. */
    protected static JSONObject dynamicWithText(String cont) throws Exception {
        synchronized (server) {
            return server.find("dynamics", "dynamic_cont", cont);
        }
    }

    /** The user ids who like the dynamic, as the server keeps them. */
    protected static String likes(int dynamicId) throws Exception {
        JSONObject dynamic = dynamic(dynamicId);
        return dynamic == null ? null : dynamic.getJSONArray("likes").toString();
    }

    /** True when the server holds that user follows the other. */
    protected static boolean follows(int userId, int followId) throws Exception {
        synchronized (server) {
            JSONArray follows = server.array("follows");
            for (int i = 0; i < follows.length(); i++) {
                JSONObject follow = follows.getJSONObject(i);
                if (follow.getInt("user_id") == userId && follow.getInt("follow_id") == followId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Adds a public dynamic by the user to the server's state (the seed holds only six). */
    protected static void addDynamic(int id, int userId, String cont) throws Exception {
        synchronized (server) {
            server.array("dynamics").put(new JSONObject().put("dynamic_id", id).put("user_id", userId)
                    .put("dynamic_cont", cont).put("dynamic_imgs", new JSONArray()).put("dynamic_time", "2024-03-11 10:00")
                    .put("likes", new JSONArray()).put("dynamic_view", 0).put("dynamic_comment", "0")
                    .put("dynamic_address", "Beijing").put("scope", "1").put("dian_id", 0).put("dynamic_type", "1"));
        }
    }
}

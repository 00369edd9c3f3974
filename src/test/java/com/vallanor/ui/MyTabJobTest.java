/*
 * Drives the my tab through openMyTab from the base class, which signs in with a cached token,
 * starts at the splash and waits for the nickname. Each test then checks what the tab shows, or
 * what the identity request changes, against the test server's state. The identity tests share one
 * path: the menu button raises a confirmation dialog, and its positive button sends the request.
 * The outcome is read from a toast, from the server's user record or from the screen that opens.
 * Reads and writes of the shared server state here hold the server's lock.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ssm.mvp.util.CacheStore;
import com.vallanor.R;
import com.vallanor.ui.activity.AdminLoginActivity;
import com.vallanor.ui.activity.MyDynamicActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The my tab: the signed-in user's info and counts, and the identity request. */
public class MyTabJobTest extends MyTabScreenTest {

    @Test
    public void theMyTabShowsTheUsersInfoAndCounts() throws Exception {
        openMyTab("13800000001", "lina1234");
        assertEquals("Coffee, trains and long walks", text(R.id.main_my_profile));
        assertEquals("Activity: 12", text(R.id.main_my_level));
        // The expected release count comes from the server's data, so the assertion follows
        // whatever dynamics are stored for user 1001.
        assertEquals(String.valueOf(dynamicsOf(1001)), text(R.id.main_my_release_tv));
        assertEquals("1", text(R.id.main_my_focus_tv));
        assertEquals("2", text(R.id.main_my_fans_tv));
        // The account flags are cached for the other screens.
        assertTrue(app().getSharedPreferences(CacheStore.PREFS_NAME, 0).getBoolean("is_user_auth", false));
        // The menu: personal information ... log out.
        assertEquals(6, rows(R.id.main_my_rv));
        // Row 5 is the last of the six menu rows.
        assertTrue(texts(row(R.id.main_my_rv, 5)).contains("Log out"));
        // The release count opens my dynamics.
        click(R.id.main_my_release);
        awaitScreen(MyDynamicActivity.class);
    }

    @Test
    public void theIdentityRequestVerifiesTheUserOnTheServer() throws Exception {
        openMyTab("13800000002", "marco2024");
        // The user starts unverified, so the later "1" shows that the request changed the server's
        // record.
        assertEquals("0", userById(1002).getString("auth"));
        click(R.id.main_my_menu);
        awaitDialog("Verify it now?");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> toast().equals("Identity verified: Marco Rossi"));
        assertEquals("1", userById(1002).getString("auth"));
    }

    @Test
    public void anIdentityRequestWithoutARealNameRecordShowsTheRefusal() throws Exception {
        openMyTab("13800000004", "tom00000");
        click(R.id.main_my_menu);
        awaitDialog("Verify it now?");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> toast().startsWith("No real-name record"));
        // The check runs after the toast, so the request has finished and the flag is still "0".
        assertEquals("0", userById(1004).getString("auth"));
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreen() throws Exception {
        openMyTab("13800000001", "lina1234");
        // An empty tokens object drops every issued token, so the token the app cached is refused
        // on its next request.
        synchronized (server) {
            server.state().put("tokens", new JSONObject());
        }
        click(R.id.main_my_menu);
        awaitDialog("Verify it now?");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        awaitScreen(AdminLoginActivity.class);
    }

    /**
     * Scans the server's dynamics array under its lock and counts entries whose user_id matches.
     * Three matching entries give 3, and an id with no posts gives 0.
     */
    private static int dynamicsOf(int userId) throws Exception {
        int count = 0;
        synchronized (server) {
            for (int i = 0; i < server.array("dynamics").length(); i++) {
                if (server.array("dynamics").getJSONObject(i).getInt("user_id") == userId) {
                    count++;
                }
            }
        }
        return count;
    }
}

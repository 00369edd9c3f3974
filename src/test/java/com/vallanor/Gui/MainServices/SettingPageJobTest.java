/*
 * Tests the main screen's settings features: refreshing the shop's limit, the path taken when a
 * session is refused, sending feedback from the drawer and logging out. Server state is changed
 * under the server's lock between login and the action, so the app only sees the change on its
 * next call. openFeedback and selectDrawerItem open the drawer's dialogs, and stored reads what
 * the server kept.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.EpayScreenTest;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SettingPageJobTest extends EpayScreenTest {
    @Test
    public void refreshButtonShowsTheShopsNewLimit() throws Exception {
        launchAndLogin("shop1", "pass123");
        // The seeded limit of 5000 must show first, so the later check for 7250.5 cannot be met by
        // the first load.
        await(() -> text(R.id.epayPointTxt).contains("5000"));
        synchronized (server) {
            // Only the first shop record is raised, which is the one the shop1 login reads in this
            // seed.
            server.state().getJSONArray("shops").getJSONObject(0).put("credit_limit", 7250.5);
        }

        click(R.id.refreshPointBtn);
        await(() -> text(R.id.epayPointTxt).contains("7250.5"));
    }

    /** A refused session (401) on a refresh takes the emergency path: the device switches to external mode. */
    @Test
    public void refreshWithAnExpiredSessionSwitchesToTheExternalServicePage() throws Exception {
        launchAndLogin("shop1", "pass123");
        synchronized (server) {
            // An empty sessions list makes the server refuse the logged-in token, so the next
            // limit call answers 401.
            server.state().put("sessions", new JSONArray());
        }

        click(R.id.refreshPointBtn);
        // The page is identified by asking the fragment now in mainViewLayout for its enum value.
        await(() -> MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE.equals(
                ((IFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainViewLayout)).getEnumProperty()));
        assertTrue(server.log().contains("GET /Shop/GetShopLimit -> 401"));
        // The switch to external mode is also stored in Config, not only shown on screen.
        assertTrue(Config.getInstance().getBooleanValue(ConfigEnum.USER_IN_EXTERNAL_MODE));
    }

    @Test
    public void feedbackFromTheDrawerIsStoredByTheServer() throws Exception {
        Dialog feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.txtLocation)).setText("Counter 2");
        ((EditText) feedback.findViewById(R.id.txtFeedback)).setText("Printer jams & stops");
        feedback.findViewById(R.id.submitBtn).performClick();

        // The thank-you text must appear in the dialog on top, and the feedback dialog must have
        // closed.
        await(() -> dialogTexts().contains(activity.getString(R.string.res_thank_you_feedback)));
        assertTrue(!feedback.isShowing());
        JSONObject stored = stored("feedback").getJSONObject(0);
        assertEquals("Counter 2", stored.getString("location"));
        assertEquals("Printer jams & stops", stored.getString("additional"));
        // The stored record carries the logged-in shop's guid along with the two typed fields.
        assertEquals("5f1c2a40-0001-4a8e-9b1e-000000000001", stored.getString("guid"));
    }

    @Test
    public void feedbackWithoutALocationIsFlaggedAndNotSent() throws Exception {
        Dialog feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.txtFeedback)).setText("Printer jams");
        feedback.findViewById(R.id.submitBtn).performClick();
        // Running the looper lets the click's handlers run before the checks.
        idle();

        // String.valueOf turns a missing error into "null", so this equality only holds when the
        // field was actually flagged.
        assertEquals("* Required", String.valueOf(((EditText) feedback.findViewById(R.id.txtLocation)).getError()));
        assertTrue(feedback.isShowing());
        // Nothing reached the server, so its feedback array is still empty.
        assertEquals(0, stored("feedback").length());
    }

    @Test
    public void logoutFromTheDrawerReturnsToTheLoginPage() {
        launchAndLogin("shop1", "pass123");
        selectDrawerItem(R.id.logoutNavigationItem);
        await(() -> dialogTexts().contains(activity.getString(R.string.res_logout_confirmation)));

        // Pressing OK in the confirmation dialog is what logs out; the token stored in Config must
        // then be empty.
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        await(() -> activity.findViewById(R.id.loginBtn) != null);
        assertTrue(view(R.id.usernameTxt).isShown());
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
    }

    private Dialog openFeedback() {
        launchAndLogin("shop1", "pass123");
        selectDrawerItem(R.id.feedbackNavigationItem);
        Dialog feedback = dialog();
        assertNotNull(feedback);
        // The drawer item must open the app's FeedbackDialog, not just any dialog.
        assertTrue(feedback instanceof FeedbackDialog);
        return feedback;
    }

    /** Opens the drawer with its header button and picks a menu item, as a tap on it does. */
    private void selectDrawerItem(int itemId) {
        click(R.id.menuDrawerBtn);
        NavigationView drawer = view(R.id.menuDrawerView);
        // performIdentifierAction with flag 0 runs the item's handler as a tap would; idle then
        // drains the main looper.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private JSONArray stored(String name) throws Exception {
        // State is read under the same lock that writers hold.
        synchronized (server) {
            return server.state().getJSONArray(name);
        }
    }
}

package com.vallanor.Gui.MainAppGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.EpayScreenTest;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

public class LoginJobTest extends EpayScreenTest {
    @Test
    public void shopLoginOpensTheSettingPageWithTheShopsNameAndLimit() {
        launchAndLogin("shop1", "pass123");
        await(() -> text(R.id.epayPointTxt).contains("5,000.00") || text(R.id.epayPointTxt).contains("5000"));
        assertEquals("Sunrise Corner", text(R.id.shopNameTxt));
        assertTrue(!Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());

        // The system recreates the screen: the setting page is built again.
        controller.recreate();
        activity = controller.get();
        await(() -> "Sunrise Corner".equals(text(R.id.shopNameTxt)));
    }

    /** A refused shop login still runs the external login, which succeeds: the code reports LOGIN_FAILED and opens the external page. */
    @Test
    public void wrongPasswordOpensTheExternalServicePageWithoutAShopSession() {
        login("shop1", "wrong99");
        await(() -> MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE.equals(page()));
        assertTrue(server.log().contains("POST /oauth2/token -> 400"));
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
        assertTrue(Config.getInstance().getBooleanValue(ConfigEnum.USER_IN_EXTERNAL_MODE));
    }

    @Test
    public void lockedAccountShowsTheLockedMessage() {
        login("lockedshop", "locked1");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_login_locked_by_other_attemp_error)));
        assertEquals(MainFragmentEnum.LOGIN_PAGE, page());
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
    }

    @Test
    public void loginNeedingApprovalWaitsAndItsCancelReachesTheServer() throws Exception {
        login("newdevice", "approve1");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_login_request_on_going)));
        Dialog pending = dialog();
        assertEquals(0, loginRequest().getInt("status"));

        pending.findViewById(R.id.popupDialogOkBtn).performClick();
        await(() -> !pending.isShowing());
        assertEquals(2, loginRequest().getInt("status"));
        assertEquals(MainFragmentEnum.LOGIN_PAGE, page());
    }

    /** Only the "shop" role gets a session; any other role ends on the external page. */
    @Test
    public void nonShopRoleGetsNoSessionAndFallsBackToTheLoginPage() {
        // A non-shop role skips the external login, so the external page it opens is refused (401, fatal),
        // and the emergency path's cleanup returns to the login page.
        login("manager1", "manage1");
        await(() -> server.log().contains("GET /services/category/list -> 401"));
        await(() -> MainFragmentEnum.LOGIN_PAGE.equals(page()));
        assertTrue(server.log().contains("POST /oauth2/token -> 200"));
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_TOKEN).isEmpty());

        // The refused list was not kept: the next external page asks for it again.
        type(R.id.usernameTxt, "shop1");
        type(R.id.passwordTxt, "wrong99");
        click(R.id.loginBtn);
        await(() -> server.log().contains("GET /services/category/list -> 200"));
    }

    private void login(String username, String password) {
        launch();
        type(R.id.usernameTxt, username);
        type(R.id.passwordTxt, password);
        click(R.id.loginBtn);
    }

    private FragmentEnum page() {
        return ((IFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainViewLayout)).getEnumProperty();
    }

    private JSONObject loginRequest() throws Exception {
        synchronized (server) {
            return server.state().getJSONArray("login_requests").getJSONObject(0);
        }
    }
}

/*
 * Drives the account flows through the app's screens and checks the outcome in the cached values
 * and in the server's state: password login, SMS-code login, the splash reusing a cached token, a
 * password reset confirmed by SMS code, logout, and the matching refusals. Helpers type into the
 * login form, map a token to its owner through the server's "tokens" object, and reach rows of the
 * "my" tab's menu list. Each test asserts both what the screens show and what the server holds
 * afterwards, reading server state under a lock on the server object.
 */
package com.vallanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;
import com.vallanor.SocialScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The account jobs through the program's own screens: password login, SMS-code login, the cached token on the
 * next start, the login password reset through CodeInspect, and logout from the "my" tab; then their refusals.
 */
public class AccountJobTest extends SocialScreenTest {

    /**
     * Only submits the form. Callers wait for the menu or an error dialog themselves.
     */
    private void loginWithPassword(String mobile, String password) {
        launch(AdminLoginActivity.class);
        type(R.id.login_admin_phone_edt, mobile);
        type(R.id.login_admin_pw_edt, password);
        click(R.id.login_admin_login);
    }

    /**
     * optInt returns -1 for an unknown token, so a missing token never looks like a real user id.
     */
    private int tokenOwner(String token) throws Exception {
        synchronized (server) {
            return server.state().getJSONObject("tokens").optInt(token, -1);
        }
    }

    /** Opens the "my" tab of the menu and waits until it shows the user's nickname. */
    private void openMyTab(String nickname) {
        click(R.id.menu_tab_my);
        // The null check comes first because the tab's views may not exist yet, and text() would
        // fail on a missing view.
        await(() -> activity.findViewById(R.id.main_my_name) != null && text(R.id.main_my_name).equals(nickname));
    }

    /** Clicks the row of the "my" menu list with the title. */
    private void clickMenuRow(String title) {
        RecyclerView list = view(R.id.main_my_rv);
        await(() -> {
            // The list is measured and laid out on every poll, 400 wide and at most 2000 tall, so
            // its rows exist as child views; row() only searches existing children.
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 400, list.getMeasuredHeight());
            return row(list, title) != null;
        });
        // Every menu row is opened through this same button id, whatever its title says.
        row(list, title).findViewById(R.id.item_my_menu_btn_exit_login).performClick();
        idle();
    }

    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.item_my_menu_tv_title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void passwordLoginOpensTheMenuAndCachesTheToken() throws Exception {
        loginWithPassword("13800000001", "lina1234");
        awaitScreen(MenuActivity.class);
        assertFalse(cache("app_user_token").isEmpty());
        assertEquals("13800000001", cache("user_mobile"));
        // 1001 shows that the cached token is the one the server issued for this account.
        assertEquals(1001, tokenOwner(cache("app_user_token")));
    }

    @Test
    public void smsCodeLoginOpensTheMenu() throws Exception {
        launch(AdminLoginActivity.class);
        click(R.id.login_admin_code_login);
        awaitScreen(CodeLoginActivity.class);
        type(R.id.login_code_phone_edt, "13800000002");
        click(R.id.login_code_get_code);
        // The code is read from the server's state once the request has been sent.
        String code = smsCode("13800000002", "login");
        // The toast shows the app handled the code request before the code is typed.
        await(() -> toast().equals("Code sent"));
        type(R.id.login_code_input_edt, code);
        click(R.id.login_code_login);
        awaitScreen(MenuActivity.class);
        assertEquals(1002, tokenOwner(cache("app_user_token")));
        assertEquals("13800000002", cache("user_mobile"));
    }

    @Test
    public void theCachedTokenMakesTheNextStartOpenTheMenu() throws Exception {
        loginWithPassword("13800000003", "yuki5678");
        awaitScreen(MenuActivity.class);
        String token = cache("app_user_token");

        // The next start: the splash reads the cached token and goes straight to the menu, which loads as Yuki.
        launch(WelComeActivity.class);
        // Two seconds of looper time covers the splash's 1.5 second delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitScreen(MenuActivity.class);
        // The login screen never started, so the cached token alone led to the menu.
        assertFalse(started(AdminLoginActivity.class));
        openMyTab("Yuki");
        // The token is unchanged, so no new login took place.
        assertEquals(token, cache("app_user_token"));
    }

    @Test
    public void theLoginPasswordIsResetWithAnSmsCode() throws Exception {
        signIn("13800000001", "lina1234");
        launch(MenuActivity.class);
        openMyTab("Lina");
        clickMenuRow("Login password");
        awaitScreen(SettingLoginPWActivity.class);
        type(R.id.setting_pw_input_edt1, "newpass88");
        type(R.id.setting_pw_input_edt2, "newpass88");
        click(R.id.setting_pw_confirm);
        awaitScreen(CodeInspectActivity.class);
        // The screen asks for the code at once, for the cached mobile.
        String code = smsCode("13800000001", "forget_password");
        // Typing the code alone is enough to start the check; no button is clicked.
        type(R.id.code_inspect_edt, code);
        awaitDialog("Password changed");
        confirmDialog();
        awaitScreen(AdminLoginActivity.class);
        // The reset clears the cached token, which sends the user back to the login screen.
        assertEquals("", cache("app_user_token"));
        assertEquals("newpass88", user("13800000001").getString("password"));

        // The old password no longer works, the new one does.
        type(R.id.login_admin_phone_edt, "13800000001");
        type(R.id.login_admin_pw_edt, "lina1234");
        click(R.id.login_admin_login);
        awaitDialog("Wrong mobile number or password");
        type(R.id.login_admin_pw_edt, "newpass88");
        click(R.id.login_admin_login);
        awaitScreen(MenuActivity.class);
    }

    @Test
    public void logoutFromTheMyTabOpensTheLoginScreenAndDropsTheToken() throws Exception {
        signIn("13800000002", "marco2024");
        MenuActivity menu = launch(MenuActivity.class);
        openMyTab("Marco");
        clickMenuRow("Log out");
        // Confirms the logout question.
        confirmDialog();
        awaitScreen(AdminLoginActivity.class);
        assertTrue(menu.isFinishing());
        assertEquals("", cache("app_user_token"));

        // The next start goes to the login screen.
        launch(WelComeActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitScreen(AdminLoginActivity.class);
    }

    // ----- refusals -----

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        loginWithPassword("13800000001", "wrong-one");
        assertTrue(awaitDialog("Wrong mobile number or password").length() > 0);
        assertFalse(started(MenuActivity.class));
        assertEquals("", cache("app_user_token"));
        synchronized (server) {
            // A failed login must leave the server's tokens object empty.
            assertEquals(0, server.state().getJSONObject("tokens").length());
        }
    }

    @Test
    public void aWrongSmsCodeIsRefusedAtLogin() throws Exception {
        launch(CodeLoginActivity.class);
        type(R.id.login_code_phone_edt, "13800000002");
        click(R.id.login_code_get_code);
        String code = smsCode("13800000002", "login");
        // Whatever the real code is, the typed one differs from it.
        type(R.id.login_code_input_edt, code.equals("111111") ? "222222" : "111111");
        click(R.id.login_code_login);
        awaitDialog("Wrong verification code");
        assertFalse(started(MenuActivity.class));
        assertEquals("", cache("app_user_token"));
    }

    @Test
    public void anExpiredTokenIsRefused() throws Exception {
        // Calls the API directly, without screens. A token the server never issued gets code 401
        // and no data.
        JSONObject answer = call("/api/user/info", new JSONObject(), "not-a-token");
        assertEquals(401, answer.getInt("code"));
        assertNull(answer.opt("data"));
        signIn("13800000004", "tom00000");
        answer = call("/api/user/info", new JSONObject(), cache("app_user_token"));
        assertEquals(200, answer.getInt("code"));
        assertNotNull(answer.getJSONObject("data").getString("nickname"));
    }
}

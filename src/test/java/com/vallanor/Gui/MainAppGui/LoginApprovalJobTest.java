/*
 * Logs in from an unapproved device, which leaves a pending login request on the test server. Each
 * test then posts the manager's decision to the server's command endpoint and checks how the app
 * ends. Approval opens the setting page and records the device's FCM key, while rejection and
 * timeout return to the login page. loginAndWait must run first because it returns the request id
 * that decide sends; loginRequest and page read the state that both sides leave behind.
 */
package com.vallanor.Gui.MainAppGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.EpayScreenTest;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** A login from a device the manager has not approved: the app waits on Firebase for the manager's decision. */
public class LoginApprovalJobTest extends EpayScreenTest {
    /** Logs in as newdevice and waits on the pending dialog; returns the login request's id. */
    private int loginAndWait() throws Exception {
        launch();
        type(R.id.usernameTxt, "newdevice");
        type(R.id.passwordTxt, "approve1");
        click(R.id.loginBtn);
        // The request id is read only after the pending dialog shows, by which point the login
        // request exists on the server.
        await(() -> dialogTexts().contains(activity.getString(R.string.res_login_request_on_going)));
        return loginRequest().getInt("requestId");
    }

    /** What the manager does in the manager's app: the server stand-in's command. */
    private static void decide(int requestId, String decision) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.shopUrl()
                + "/stand-in/login-request?id=" + requestId + "&decision=" + decision).openConnection();
        connection.setRequestMethod("POST");
        // A reply other than 200 fails the test here, before the app starts waiting for an answer.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private JSONObject loginRequest() throws Exception {
        synchronized (server) {
            // This takes the first entry of login_requests and reads it under the server lock.
            return server.state().getJSONArray("login_requests").getJSONObject(0);
        }
    }

    private Object page() {
        return ((IFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainViewLayout)).getEnumProperty();
    }

    @Test
    public void approvedLoginOpensTheSettingPage() throws Exception {
        decide(loginAndWait(), "approve");
        await(() -> activity.findViewById(R.id.shopNameTxt) != null && text(R.id.shopNameTxt).length() > 0);
        assertEquals("Riverside Stall", text(R.id.shopNameTxt));
        // A non-empty USER_TOKEN shows that the approved login stored a session.
        assertTrue(!Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
        synchronized (server) {
            // The device's FCM key must be the first approved device of the newdevice shop, which
            // ties the approval to this device.
            assertEquals(Config.getInstance().getStringValue(ConfigEnum.FCM_KEY),
                    server.find("shops", "username", "newdevice").getJSONArray("approved_devices").getString(0));
        }
    }

    @Test
    public void rejectedLoginShowsTheRejectedMessage() throws Exception {
        decide(loginAndWait(), "reject");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_login_rejected)));
        assertEquals(MainFragmentEnum.LOGIN_PAGE, page());
        // Rejection leaves the session token empty.
        assertTrue(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN).isEmpty());
    }

    @Test
    public void timedOutLoginShowsTheTimeoutMessage() throws Exception {
        decide(loginAndWait(), "timeout");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_login_request_timeout)));
        assertEquals(MainFragmentEnum.LOGIN_PAGE, page());
        assertEquals(3, loginRequest().getInt("status"));
    }
}

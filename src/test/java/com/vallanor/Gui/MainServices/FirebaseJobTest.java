/*
 * Covers two jobs that finish with a push. In one, the shop approves a withdrawal request and then
 * waits until the member decides; in the other, a credit-limit request's push shows a notification
 * and a pending button. The member's or manager's action is a POST to the test server's command
 * endpoint, after which the test waits on dialogs, notifications and server state.
 * approveAndWaitForTheMember scans request MREQW901 by answering the scanner intent, approves it,
 * and waits for the countdown dialog before either decision is sent.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.EpayScreenTest;
import com.vallanor.R;
import com.vallanor.Util.Common.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

/** Jobs that wait on Firebase: a request the member confirms in their app, and the manager's credit-limit push. */
public class FirebaseJobTest extends EpayScreenTest {
    /** What the manager or a member does in their own app: a command of the server stand-in. */
    private static void command(String pathAndQuery) throws Exception {
        // pathAndQuery is appended as given, so any query in it must already be URL-encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.shopUrl() + "/stand-in/" + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        // A reply other than 200 fails the test before any waiting starts.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The texts of every dialog still showing. */
    private String shownTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                sb.append(texts(shown.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    private Dialog shownDialogWith(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                return shown;
            }
        }
        return null;
    }

    /** Scans the member's open request MREQW901 (- RM 30.00) at shop1 and approves it: it waits for the member. */
    private void approveAndWaitForTheMember() throws Exception {
        launchAndLogin("shop1", "pass123");
        click(R.id.qrScanBtn);
        // The scanner activity never runs; instead, its started intent is taken and answered
        // directly.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is paused and stopped before the result and restarted after it, as happens
        // when it sits behind the scanner, so the result arrives in the usual lifecycle order.
        controller.pause().stop();
        // The scanData extra carries the scanned code, MREQW901.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scanData", "MREQW901"));
        controller.restart().resume();
        await(() -> shownDialogWith(R.id.approveBtn) != null);
        shownDialogWith(R.id.approveBtn).findViewById(R.id.approveBtn).performClick();
        await(() -> shownDialogWith(R.id.countdownTxt) != null);
        assertEquals(4, request().getInt("status"));
    }

    private static JSONObject request() throws Exception {
        synchronized (server) {
            return server.find("transaction_requests", "code", "MREQW901");
        }
    }

    @Test
    public void memberConfirmingTheWaitingRequestShowsTheWithdrawalDone() throws Exception {
        approveAndWaitForTheMember();
        command("transaction-request?code=MREQW901&decision=confirm");
        await(() -> shownTexts().contains(activity.getString(R.string.res_withdraw_success)));
        // This log line shows that the app fetches the request again after the member's push.
        assertTrue(server.log().contains("GET /member/GetTransactionRequest -> 200"));
        assertTrue(shownTexts().contains("Approved"));
        // The countdown dialog must have closed once the answer arrived.
        assertTrue(shownDialogWith(R.id.countdownTxt) == null);
        assertEquals(1, request().getInt("status"));
        synchronized (server) {
            // Worked: member M1001's credit goes from 250 to 220, taking off the RM 30.00 of the
            // request.
            assertEquals(220.0, server.find("members", "id", "M1001").getDouble("total_credit"), 0.001);
        }
    }

    @Test
    public void memberRefusingTheWaitingRequestShowsItRejected() throws Exception {
        approveAndWaitForTheMember();
        command("transaction-request?code=MREQW901&decision=refuse");
        await(() -> shownTexts().contains(activity.getString(R.string.res_withdrawal_rejected)));
        assertTrue(shownTexts().contains("Rejected"));
        assertEquals(2, request().getInt("status"));
    }

    @Test
    public void creditLimitPushShowsTheNotificationAndThePendingButtonThatOpensTheRequest() throws Exception {
        // shop1's last limit request is settled, so nothing is pending before the push.
        synchronized (server) {
            // Settling request 704 before login keeps the pending button hidden at first, so its
            // later appearance comes from the push.
            server.find("limit_requests", "id", "704").put("status", 1).put("statusName", "Approved");
        }
        launchAndLogin("shop1", "pass123");
        // This log call shows that the main page has asked for its limit requests, so the hidden
        // button is checked only after that answer.
        await(() -> server.log().contains("POST /Shop/ShopLimitRequestLogs -> 200"));
        idle();
        assertFalse(view(R.id.pendingApproval).isShown());

        command("shop-limit-request?shop=shop1&limit=7000");
        // The system starts the app's messaging service with the push; here the test runs it as the system would.
        Intent[] push = new Intent[1];
        // The array carries the service intent out of the lambda, which can only change the
        // element of an effectively final reference.
        await(() -> (push[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        // startCommand runs the service's handling of the pushed intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, push[0]).create().startCommand(0, 1);
        idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Shop limit request", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("CREDIT_LIMIT", Config.getInstance().getStringValue(ConfigEnum.GO_TO_INTENT));
        // The pending button appears only after the push has been handled.
        await(() -> view(R.id.pendingApproval).isShown());

        click(R.id.pendingApproval);
        await(() -> activity.findViewById(R.id.creditLimitFilterBtn) != null);
        Calendar today = Calendar.getInstance();
        // Both date fields are set to today, so the filter range covers the request just pushed.
        for (int field : new int[] {R.id.startDateTxt, R.id.endDateTxt}) {
            click(field);
            DatePickerDialog picker = (DatePickerDialog) dialog();
            picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ((Spinner) view(R.id.reportTypeSpinner)).setSelection(1);
        idle();
        click(R.id.creditLimitFilterBtn);
        RecyclerView rows = view(R.id.reportBodyPanel);
        // The test waits for both the adapter count and a laid-out child, since getChildAt needs a
        // bound row view and not just a counted item.
        await(() -> rows.isShown() && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        // The row shows the requested limit of 7000 with a plus sign.
        assertTrue(texts(rows.getChildAt(0)).contains("+7000.00"));
    }
}

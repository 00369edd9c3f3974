/*
 * Tests scanning QR codes from the main menu. The scan helper logs in, presses the scan button and
 * captures the scanner activity started for a result. It then stops the main screen, hands it a
 * result holding the code under "scanData" and brings it back, just as returning from the scanner
 * would. A member card code opens that member's reload page, while request codes are looked up in
 * the server's transaction_requests. Each test checks the dialog shown and the request's stored
 * status: 4 after approval, 2 after rejection and 3 once expired. The dialog helpers search every
 * shown dialog, because a progress dialog may be the latest one.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** Transaction requests the members make in their app, scanned as QR codes from the main menu. */
public class TransactionRequestJobTest extends EpayScreenTest {
    /** Presses the main menu's scan button; the scanner hands back the code and the menu shows again. */
    private void scan(String code) {
        launchAndLogin("shop1", "pass123");
        click(R.id.qrScanBtn);
        // This intent is the one the result is delivered against.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The screen is paused and stopped before the result and restarted and resumed after it,
        // the lifecycle a real return from another activity goes through.
        controller.pause().stop();
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scanData", code));
        controller.restart().resume();
        idle();
    }

    private Dialog awaitRequestDialog() {
        // The dialog is found by its approve button rather than as the latest dialog.
        await(() -> shownDialogWith(R.id.approveBtn) != null);
        return shownDialogWith(R.id.approveBtn);
    }

    private JSONObject request(String code) throws Exception {
        return server.find("transaction_requests", "code", code);
    }

    /** The texts of every dialog still showing (a progress dialog may have come and gone after them). */
    private String shownTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Closed dialogs stay in getShownDialogs, so only those still showing are read.
            if (shown.isShowing()) {
                sb.append(texts(shown.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The showing dialog that holds the view. */
    private Dialog shownDialogWith(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                return shown;
            }
        }
        // Returning null lets await keep polling until the dialog appears.
        return null;
    }

    @Test
    public void scannedMemberCodeOpensTheMembersReload() {
        scan("CARD1002");
        await(() -> activity.findViewById(R.id.memberCreditTxt) != null);
        assertEquals("0198765432", text(R.id.phoneNumberTxt));
        // The member's credit of 40 is shown unformatted, as "40.0".
        assertEquals("40.0", text(R.id.memberCreditTxt));
    }

    @Test
    public void approvingAnOpenRequestLeavesItWaitingForTheMember() throws Exception {
        scan("MREQW901");
        Dialog requestDialog = awaitRequestDialog();
        // The request's amount shows as a debit with two decimals, and the member field holds the
        // phone number.
        assertEquals("- RM 30.00", ((TextView) requestDialog.findViewById(R.id.amountTxt)).getText().toString());
        assertEquals("0123456789", ((TextView) requestDialog.findViewById(R.id.memberIdTxt)).getText().toString());
        requestDialog.findViewById(R.id.approveBtn).performClick();
        // The member confirms in their app (Firebase, a later issue): the shop's part ends at status 4.
        await(() -> {
            try {
                // The lookup's checked exception is wrapped because the condition lambda cannot
                // throw it.
                return request("MREQW901").getInt("status") == 4;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The approval records the approving shop's username, and the member's total_credit is
        // checked against 250.0 within 0.001.
        assertEquals("shop1", request("MREQW901").getString("approvedBy"));
        assertEquals(250.0, server.find("members", "id", "M1001").getDouble("total_credit"), 0.001);
    }

    @Test
    public void rejectingAnOpenRequestShowsItRejected() throws Exception {
        scan("MREQW901");
        awaitRequestDialog().findViewById(R.id.rejectBtn).performClick();
        await(() -> shownTexts().contains(activity.getString(R.string.res_withdrawal_rejected)));
        assertTrue(shownTexts().contains("Rejected"));
        // Rejection is stored as status 2.
        assertEquals(2, request("MREQW901").getInt("status"));
    }

    @Test
    public void settledRequestShowsItsStatusInsteadOfOpening() {
        // An already approved request shows its status dialog with code and state instead of the
        // approve and reject dialog.
        scan("MREQA903");
        await(() -> shownTexts().contains(activity.getString(R.string.res_transaction_request)));
        assertTrue(shownTexts().contains("MREQA903"));
        assertTrue(shownTexts().contains("Approved"));
    }

    @Test
    public void openRequestPastItsTimeShowsAsExpired() throws Exception {
        scan("MREQX904");
        await(() -> shownTexts().contains(activity.getString(R.string.res_transaction_request)));
        assertTrue(shownTexts().contains("Expired"));
        // Scanning an overdue open request leaves the server's record at status 3.
        assertEquals(3, request("MREQX904").getInt("status"));
    }
}

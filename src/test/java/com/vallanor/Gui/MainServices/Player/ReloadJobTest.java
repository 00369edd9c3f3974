/*
 * Drives the member reload screen against the test server: each test logs in as shop1, searches a
 * member by phone and then deposits, withdraws or claims reward points through the money keypad
 * and, for withdrawals and claims, the PIN dialog. A deposit settles at once, while a withdrawal
 * or claim leaves a transaction request at status 0 until the member's PIN or the request's TAC is
 * typed. The tests then check the screen, the member record, the shop's credit limit and the
 * request status read straight from the server's state. Dialogs are looked up among all those
 * still showing, not only the top one.
 */
package com.vallanor.Gui.MainServices.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ReloadJobTest extends EpayScreenTest {
    /**
     * The six PIN boxes in typing order; enterDigits indexes this by digit position, so a code of
     * four digits fills only the first four boxes.
     */
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    /** Main menu → reload → search the member → the member's reload screen. */
    private void openReload(String phone) {
        launchAndLogin("shop1", "pass123");
        click(R.id.reloadSection);
        type(R.id.searchMemberDetailTxt, phone);
        click(R.id.searchMemberBtn);
        // The search answers asynchronously, so the reload screen counts as open only once its
        // credit view exists.
        await(() -> activity.findViewById(R.id.memberCreditTxt) != null);
    }

    /** Presses a reload button, keys the whole amount on the keypad and presses the dialog's action. */
    private void transact(int button, String amount) {
        click(button);
        // The money dialog opened by the button; the steps below assume it is showing.
        Dialog keypad = shownDialogWith(R.id.moneyTransactionActionBtn);
        for (char digit : amount.toCharArray()) {
            // Each character names a keypad button by resource name, so "100" clicks numBtn1,
            // numBtn0 and numBtn0; the amount must be digits only.
            keypad.findViewById(activity.getResources().getIdentifier("numBtn" + digit, "id", activity.getPackageName())).performClick();
        }
        // The action button ignores a second click within half a second of the first (SingleClickListener).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        keypad.findViewById(R.id.moneyTransactionActionBtn).performClick();
        // Runs the work the action click posted, such as the server call.
        idle();
    }

    /** Waits for the PIN dialog of a pending request. */
    private Dialog awaitPinDialog() {
        // Besides the code view, the countdown must be visible, so the tests go on only once the
        // dialog is showing a live request rather than just its layout.
        await(() -> shownDialogWith(R.id.verifyPinCodeTxt) != null
                && shownDialogWith(R.id.verifyPinCodeTxt).findViewById(R.id.verifyPinCountdown).getVisibility() == View.VISIBLE);
        return shownDialogWith(R.id.verifyPinCodeTxt);
    }

    /** Types digits into the PIN boxes one a box, as the keypad does. */
    private void enterDigits(Dialog pinDialog, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            EditText field = pinDialog.findViewById(PIN_FIELDS[i]);
            // Focus goes to each box before its digit, as a user tapping the keypad would.
            field.requestFocus();
            field.setText(digits.substring(i, i + 1));
            // Idling after each box lets the dialog react to that digit before the next one lands.
            idle();
        }
    }

    private JSONObject member(String id) throws Exception {
        return server.find("members", "id", id);
    }

    private double shopLimit() throws Exception {
        return server.find("shops", "username", "shop1").getDouble("credit_limit");
    }

    /** The last transaction request on the server. */
    private JSONObject lastRequest() throws Exception {
        JSONArray requests = server.state().getJSONArray("transaction_requests");
        // Requests are appended in order, so the last one is the newest; an empty array makes
        // getJSONObject(-1) throw.
        return requests.getJSONObject(requests.length() - 1);
    }

    /** The texts of every dialog still showing (a progress dialog may have come and gone after them). */
    private String shownTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed stay in Robolectric's shown list, so only those still
            // showing count.
            if (shown.isShowing()) {
                sb.append(texts(shown.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The showing dialog that holds the view. */
    private Dialog shownDialogWith(int id) {
        // Unlike the shared helper, this returns the oldest showing dialog that holds the view,
        // even when the view is hidden.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void reloadScreenShowsTheMembersCreditAndRewardPoints() {
        openReload("0123456789");
        // M1001 starts with 250 credit and 12 reward points.
        assertEquals("250.0", text(R.id.memberCreditTxt));
        assertEquals("12.0", text(R.id.totalRewardPointTxt));
        assertEquals(View.VISIBLE, view(R.id.claimRewardBtn).getVisibility());
    }

    @Test
    public void claimRewardIsOfferedOnlyFromFivePoints() {
        openReload("0198765432");
        assertEquals("3.0", text(R.id.totalRewardPointTxt));
        // With only 3 points the claim button is gone rather than just hidden.
        assertEquals(View.GONE, view(R.id.claimRewardBtn).getVisibility());
    }

    @Test
    public void depositRaisesTheMembersCreditAndTakesTheShopLimit() throws Exception {
        openReload("0123456789");
        transact(R.id.depositCreditBtn, "100");
        await(() -> shownTexts().contains(activity.getString(R.string.res_deposit_success_title)));
        // The screen and the server agree: 250 + 100 = 350, and the shop's limit drops by the same
        // 100 from 5000 to 4900.
        assertEquals("350.0", text(R.id.memberCreditTxt));
        assertEquals(350.0, member("M1001").getDouble("total_credit"), 0.001);
        assertEquals(4900.0, shopLimit(), 0.001);
    }

    @Test
    public void depositBeyondTheShopLimitIsRefused() throws Exception {
        openReload("0123456789");
        transact(R.id.depositCreditBtn, "6000");
        // 6000 is more than the shop's 5000 limit, so neither balance moves.
        await(() -> shownTexts().contains("The shop's credit limit is not enough for this deposit"));
        assertEquals(250.0, member("M1001").getDouble("total_credit"), 0.001);
        assertEquals(5000.0, shopLimit(), 0.001);
    }

    @Test
    public void withdrawalWaitsForTheMembersPinThenLowersTheCredit() throws Exception {
        openReload("0123456789");
        transact(R.id.withdrawCreditBtn, "50");
        Dialog pinDialog = awaitPinDialog();
        JSONObject request = lastRequest();
        // Status 0 is the pending request; its code is shown in the PIN dialog and nothing is
        // taken yet.
        assertEquals(0, request.getInt("status"));
        assertTrue(((android.widget.TextView) pinDialog.findViewById(R.id.verifyPinCodeTxt)).getText().toString()
                .contains(request.getString("code")));
        assertEquals(250.0, member("M1001").getDouble("total_credit"), 0.001);

        enterDigits(pinDialog, "123456");
        await(() -> shownTexts().contains(activity.getString(R.string.res_withdraw_success)));
        assertEquals("200.0", text(R.id.memberCreditTxt));
        assertEquals(200.0, member("M1001").getDouble("total_credit"), 0.001);
        // 250 − 50 = 200 for the member, and the shop's limit grows by the 50 from 5000 to 5050;
        // status 1 marks the request done.
        assertEquals(5050.0, shopLimit(), 0.001);
        assertEquals(1, lastRequest().getInt("status"));
    }

    @Test
    public void withdrawalIsConfirmedWithTheRequestsTac() throws Exception {
        openReload("0123456789");
        transact(R.id.withdrawCreditBtn, "40");
        Dialog pinDialog = awaitPinDialog();
        // The TAC is read from the pending request on the server and typed instead of the PIN.
        enterDigits(pinDialog, lastRequest().getString("tac"));
        // Four digits left alone start the TAC check after about five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> shownTexts().contains(activity.getString(R.string.res_withdraw_success)));
        // 250 − 40 = 210.
        assertEquals("210.0", text(R.id.memberCreditTxt));
        assertEquals(210.0, member("M1001").getDouble("total_credit"), 0.001);
    }

    @Test
    public void wrongPinIsRefusedAndTheRequestStaysOpen() throws Exception {
        openReload("0123456789");
        transact(R.id.withdrawCreditBtn, "50");
        enterDigits(awaitPinDialog(), "000000");
        await(() -> shownTexts().contains("Wrong PIN"));
        assertEquals(250.0, member("M1001").getDouble("total_credit"), 0.001);
        // A refused PIN leaves the request pending, so it can still be confirmed.
        assertEquals(0, lastRequest().getInt("status"));
    }

    @Test
    public void expiredWithdrawalShowsAsExpired() throws Exception {
        openReload("0123456789");
        transact(R.id.withdrawCreditBtn, "50");
        Dialog pinDialog = awaitPinDialog();
        // The server's state is also used by the thread that answers requests, so it is changed
        // under its lock.
        synchronized (server) {
            // Moves the request's expiry into the past before the PIN is typed.
            lastRequest().put("expiredTime", "2020-01-01T00:00:00");
        }
        enterDigits(pinDialog, "123456");
        await(() -> shownTexts().contains(activity.getString(R.string.res_transaction_request_expired)));
        // Status 3 marks the expired request; the credit stays at 250 both on the server and on
        // screen.
        assertEquals(3, lastRequest().getInt("status"));
        assertEquals(250.0, member("M1001").getDouble("total_credit"), 0.001);
        assertEquals("250.0", text(R.id.memberCreditTxt));
    }

    @Test
    public void claimedRewardPointsArePaidOutAfterTheMembersPin() throws Exception {
        openReload("0123456789");
        transact(R.id.claimRewardBtn, "10");
        enterDigits(awaitPinDialog(), "123456");
        await(() -> shownTexts().contains(activity.getString(R.string.res_member_withdraw_success_description,
                "0123456789", "CARD1001", "-10.00")));
        // Claiming 10 of 12 points leaves 2; the credit stays 250, the shop's limit rises by 10
        // from 5000 to 5010, and the success text shows the paid amount as "-10.00".
        assertEquals("2.0", text(R.id.totalRewardPointTxt));
        assertEquals(2.0, member("M1001").getDouble("total_reward_point"), 0.001);
        assertEquals(250.0, member("M1001").getDouble("total_credit"), 0.001);
        assertEquals(5010.0, shopLimit(), 0.001);
    }
}

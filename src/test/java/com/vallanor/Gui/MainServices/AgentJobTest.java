/*
 * Exercises agent reload for the agentshop login: find an agent, deposit through the money
 * dialog's keypad, or withdraw after entering the agent's six-digit PIN. Each test checks both the
 * agent's credit and the shop's credit limit on the test server. openAgent, enterAmount and
 * enterPin must run in that order, because each waits for the screen or dialog the previous step
 * opens. The seeded values are 1500 agent credit and a 20000 shop limit: a deposit moves money
 * from the shop limit to the agent, a withdrawal moves it back, and refused cases leave both
 * unchanged.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Agent reload of an agent shop: search an agent, deposit to and withdraw from its credit. */
public class AgentJobTest extends EpayScreenTest {
    /**
     * These are the ids of the six single-digit PIN boxes in entry order. enterPin indexes this
     * array by digit position, so a PIN longer than six digits would run past its end.
     */
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    /** Logs in as the agent shop, opens agent reload from the main menu and finds the agent. */
    private void openAgent(String agentId) {
        launchAndLogin("agentshop", "agent123");
        // The test waits for the main menu's agent section before clicking, since login finishes
        // asynchronously.
        await(() -> view(R.id.agentReloadSection).isShown());
        click(R.id.agentReloadSection);
        type(R.id.searchAgentDetailTxt, agentId);
        click(R.id.searchMemberBtn);
        // The agent's username view exists only once a search result is shown.
        await(() -> activity.findViewById(R.id.agentUsernameTxt) != null);
    }

    /** Types the amount on the money dialog's keypad and presses its action button. */
    private void enterAmount(int buttonId, String digits) {
        click(buttonId);
        Dialog money = dialog();
        for (char digit : digits.toCharArray()) {
            // Keypad buttons are looked up by resource name, so the digit '2' clicks the button
            // named numBtn2.
            money.findViewById(activity.getResources().getIdentifier("numBtn" + digit, "id", activity.getPackageName())).performClick();
        }
        // The action button drops a click within 500 ms of the last one (SingleClickListener).
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        money.findViewById(R.id.moneyTransactionActionBtn).performClick();
        // idle runs the main-thread work queued by the action button.
        idle();
    }

    private void enterPin(String pin) {
        // The PIN dialog opens only after the amount is accepted, so the test waits for it through
        // its first box.
        await(() -> dialog() != null && dialog().findViewById(R.id.activateCodePositionOneTxt) != null);
        Dialog pinDialog = dialog();
        for (int i = 0; i < pin.length(); i++) {
            EditText field = pinDialog.findViewById(PIN_FIELDS[i]);
            field.requestFocus();
            field.setText(pin.substring(i, i + 1));
            // Running idle after each digit lets the work queued by that entry finish before the
            // next box gets focus.
            idle();
        }
    }

    /** The texts of every dialog that shows: the shop-limit refresh after a credit change opens and closes its own. */
    private static String shownDialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips dialogs that were shown earlier and have since closed.
            if (shown.isShowing()) {
                sb.append(texts(shown.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    private static double credit(String agentId) throws Exception {
        synchronized (server) {
            return server.find("agents", "id", agentId).getDouble("credit");
        }
    }

    private static double shopLimit() throws Exception {
        synchronized (server) {
            return server.find("shops", "username", "agentshop").getDouble("credit_limit");
        }
    }

    @Test
    public void depositToAnAgentTakesItFromTheShopsLimit() throws Exception {
        openAgent("A2001");
        assertEquals("agent_lee", text(R.id.agentUsernameTxt));
        assertEquals("Harbour North", text(R.id.agentRegionTxt));
        // The agent's credit is displayed as a raw double, hence "1500.0".
        assertEquals("1500.0", text(R.id.agentCreditTxt));

        enterAmount(R.id.agentDepositBtn, "250");
        await(() -> shownDialogTexts().contains(activity.getString(R.string.res_deposit_success_title)));
        assertTrue(shownDialogTexts().contains("Deposited: RM 250.00"));
        assertEquals("1750.0", text(R.id.agentCreditTxt));
        assertEquals(1750.0, credit("A2001"), 0.001);
        // Worked: the limit of 20000 minus the 250 deposited gives 19750, and the credit of 1500
        // plus 250 gives 1750.
        assertEquals(19750.0, shopLimit(), 0.001);
        // The on-screen point balance updates after the server does, so it is awaited rather than
        // asserted directly.
        await(() -> text(R.id.epayPointTxt).contains("19750"));
    }

    @Test
    public void withdrawalAfterTheAgentsPinGivesItBackToTheShopsLimit() throws Exception {
        openAgent("agent_lee");
        enterAmount(R.id.agentWithdrawBtn, "400");
        enterPin("246810");
        await(() -> shownDialogTexts().contains(activity.getString(R.string.res_withdraw_success)));
        // The withdrawn amount is printed with a minus sign.
        assertTrue(shownDialogTexts().contains("Withdrawn: RM -400.00"));
        // The agent goes from 1500 - 400 = 1100, and the shop from 20000 + 400 = 20400.
        assertEquals("1100.0", text(R.id.agentCreditTxt));
        assertEquals(1100.0, credit("A2001"), 0.001);
        assertEquals(20400.0, shopLimit(), 0.001);
    }

    @Test
    public void twoKeysInTheLastPinBoxKeepOnlyTheFirst() throws Exception {
        openAgent("A2001");
        enterAmount(R.id.agentWithdrawBtn, "400");
        // Five digits fill the first five boxes; the sixth box is then given two characters at
        // once.
        enterPin("24681");
        EditText last = dialog().findViewById(PIN_FIELDS[5]);
        last.requestFocus();
        last.setText("05");
        idle();
        await(() -> shownDialogTexts().contains(activity.getString(R.string.res_withdraw_success)));
        // The last box keeps only "0" from "05", so the PIN reads 246810 and the withdrawal of 400
        // leaves 1100.
        assertEquals("0", last.getText().toString());
        assertEquals(1100.0, credit("A2001"), 0.001);
    }

    @Test
    public void wrongAgentPinIsRefusedAndNothingMoves() throws Exception {
        openAgent("A2001");
        enterAmount(R.id.agentWithdrawBtn, "100");
        enterPin("111111");
        await(() -> dialogTexts().contains("Wrong PIN"));
        assertTrue(server.log().contains("GET /Member/ValidateMember -> 400"));
        // No setCredit POST in the log shows that the credit call never ran after the PIN was
        // refused.
        assertFalse(server.log().stream().anyMatch(line -> line.startsWith("POST /agent/setCredit/")));
        assertEquals(1500.0, credit("A2001"), 0.001);
        assertEquals(20000.0, shopLimit(), 0.001);
    }

    @Test
    public void withdrawalLargerThanTheAgentsCreditIsRefused() throws Exception {
        openAgent("A2001");
        // The keypad stops at the agent's credit, so the larger amount is taken off on the server first.
        synchronized (server) {
            // The credit is lowered on the server after the search, so the screen still shows 1500
            // and allows 200 to be keyed in.
            server.find("agents", "id", "A2001").put("credit", 100.0);
        }
        enterAmount(R.id.agentWithdrawBtn, "200");
        enterPin("246810");
        await(() -> dialogTexts().contains("The agent's credit is not enough"));
        assertEquals(100.0, credit("A2001"), 0.001);
        assertEquals(20000.0, shopLimit(), 0.001);
    }

    @Test
    public void depositLargerThanTheShopsLimitIsRefused() throws Exception {
        synchronized (server) {
            // The limit is set before openAgent logs in, so the shop starts this test with a limit
            // of 100.
            server.find("shops", "username", "agentshop").put("credit_limit", 100.0);
        }
        openAgent("A2001");
        enterAmount(R.id.agentDepositBtn, "200");
        await(() -> dialogTexts().contains("The shop's credit limit is not enough for this deposit"));
        assertEquals(1500.0, credit("A2001"), 0.001);
        assertEquals(100.0, shopLimit(), 0.001);
    }

    @Test
    public void unknownAgentShowsNoDataFound() {
        launchAndLogin("agentshop", "agent123");
        await(() -> view(R.id.agentReloadSection).isShown());
        click(R.id.agentReloadSection);
        type(R.id.searchAgentDetailTxt, "A9999");
        click(R.id.searchMemberBtn);
        await(() -> dialogTexts().contains("No data found"));
        // With no search result, no agent details view is created.
        assertTrue(activity.findViewById(R.id.agentUsernameTxt) == null);
    }
}

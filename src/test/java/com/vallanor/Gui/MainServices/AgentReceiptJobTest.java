/*
 * Deposits RM 250 to agent A2001 from the agentshop login using the money dialog's keypad. It then
 * prints from the result dialog and checks that the receipt has exactly two lines: the agent's
 * username, and the localized amount label with 250.00.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import epaystub.BluetoothPrinter;

public class AgentReceiptJobTest extends PrinterScreenTest {
    @Test
    public void agentDepositReceipt() {
        launchAndLogin("agentshop", "agent123");
        BluetoothPrinter printer = shopPrinter();
        await(() -> view(R.id.agentReloadSection).isShown());
        click(R.id.agentReloadSection);
        type(R.id.searchAgentDetailTxt, "A2001");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.agentUsernameTxt) != null);
        click(R.id.agentDepositBtn);
        Dialog money = dialog();
        for (char digit : "250".toCharArray()) {
            money.findViewById(activity.getResources().getIdentifier("numBtn" + digit, "id", activity.getPackageName())).performClick();
        }
        // The 600 ms idle lets the action button's click guard expire before the button is
        // pressed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        money.findViewById(R.id.moneyTransactionActionBtn).performClick();
        idle();

        assertEquals(Arrays.asList("User: agent_lee", activity.getString(R.string.res_amount) + " : 250.00"), printFromDialog(printer));
    }
}

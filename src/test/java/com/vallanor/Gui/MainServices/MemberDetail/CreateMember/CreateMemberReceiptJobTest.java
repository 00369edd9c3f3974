/*
 * Registers a member as shop1 with the shop's printer fixture and checks the receipt printed from
 * the success dialog: the phone as the user and the stored temporary PIN as the password.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import static org.junit.Assert.assertEquals;

import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.junit.Test;

import java.util.Arrays;

import epaystub.BluetoothPrinter;

public class CreateMemberReceiptJobTest extends PrinterScreenTest {
    @Test
    public void newMemberReceiptCarriesTheTemporaryPin() throws Exception {
        launchAndLogin("shop1", "pass123");
        // The printer is taken after login and before registering, so printFromDialog reads the
        // receipt from this flow.
        BluetoothPrinter printer = shopPrinter();
        click(R.id.createMemberSection);
        await(() -> activity.findViewById(R.id.registerMemberBtn) != null);
        type(R.id.phoneNumberTxt, "0177777777");
        click(R.id.registerMemberBtn);
        await(() -> dialogTexts().contains(activity.getString(R.string.res_register_success)));

        // The expected password line is built from the server's stored temporary PIN, which the
        // test does not fix.
        String pin = server.find("members", "phone_number", "0177777777").getString("temporary_pin");
        assertEquals(Arrays.asList("User: 0177777777", "Password : " + pin), printFromDialog(printer));
    }
}

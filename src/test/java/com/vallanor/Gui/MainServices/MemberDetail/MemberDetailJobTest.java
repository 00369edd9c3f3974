/*
 * Resets member M1002's password from the member search and checks that the server now holds a
 * six-digit temporary PIN different from the seeded one, and that the app reports the reset.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Test;

public class MemberDetailJobTest extends EpayScreenTest {
    @Test
    public void resetPasswordGivesTheMemberANewTemporaryPin() throws Exception {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, "0198765432");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.resetPasswordPanel) != null);
        click(R.id.resetPasswordPanel);
        // The confirmation dialog names the member's phone before the reset is accepted.
        assertTrue(dialogTexts().contains("0198765432"));
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        await(() -> dialogTexts().contains(activity.getString(R.string.res_password_reset_successfully)));
        String temporaryPin = server.find("members", "id", "M1002").getString("temporary_pin");
        // matches needs the whole string to be six digits, so "4829130" or "48291a" would fail.
        assertTrue(temporaryPin.matches("\\d{6}"));
        // 482913 is M1002's seeded temporary PIN, so equal values would mean nothing was reset.
        assertNotEquals("482913", temporaryPin);
        // The app only says a PIN was sent to the member; it doesn't show the PIN itself.
        assertTrue(dialogTexts().contains(activity.getString(R.string.res_temporary_pin_generated_description)));
    }
}

/*
 * Tests changing a member's PIN with a temporary PIN. changePassword logs in, finds member M1002
 * by phone, fills the temporary, new and confirmation PIN fields and accepts the confirmation
 * dialog; each test then reads the member record from the test server. A correct temporary PIN
 * replaces the pin and empties temporary_pin, and a wrong one leaves the stored pin. A mismatched
 * confirmation is caught on the screen, which the last test proves by counting ChangePassword
 * requests in the server log before and after.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

public class ChangePasswordJobTest extends EpayScreenTest {
    /**
     * Finds member M1002 (temporary PIN 482913), opens change password, fills it and confirms; returns the
     * confirmation dialog, which the screen turns into its success dialog.
     */
    private Dialog changePassword(String temporaryPin, String newPin, String confirmPin) {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, "0198765432");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.changePasswordPanel) != null);
        click(R.id.changePasswordPanel);
        await(() -> activity.findViewById(R.id.changePasswordBtn) != null);
        // Checks that the screen targets the phone that was searched, before anything is typed.
        assertEquals("0198765432", text(R.id.changePasswordTargetPhoneTxt));
        type(R.id.temporaryPinTxt, temporaryPin);
        type(R.id.newPasswordTxt, newPin);
        type(R.id.confirmPasswordTxt, confirmPin);
        click(R.id.changePasswordBtn);
        Dialog confirmation = dialog();
        // The confirmation Dialog is returned rather than looked up again, so the success test can
        // wait on this same window.
        confirmation.findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        return confirmation;
    }

    private static long changePasswordCalls() {
        // Counts the log lines that contain the change password path. The log also holds earlier
        // requests, so only the difference between two counts says anything.
        return server.log().stream().filter(line -> line.contains("/Member/ChangePassword")).count();
    }

    private JSONObject member1002() throws Exception {
        return server.find("members", "id", "M1002");
    }

    @Test
    public void temporaryPinSetsTheNewPinOnTheServer() throws Exception {
        Dialog confirmation = changePassword("482913", "112233", "112233");
        // Waits until the returned dialog is still showing and also carries the success message.
        await(() -> confirmation.isShowing()
                && texts(confirmation.getWindow().getDecorView()).contains(activity.getString(R.string.res_password_changed_message)));
        assertEquals("112233", member1002().getString("pin"));
        // An empty temporary_pin after success shows the temporary PIN was used up.
        assertEquals("", member1002().getString("temporary_pin"));
    }

    @Test
    public void wrongTemporaryPinIsRefused() throws Exception {
        changePassword("111111", "112233", "112233");
        await(() -> dialogTexts().contains("The temporary PIN is wrong"));
        // 654321 is M1002's stored pin before any change, so keeping it shows the refusal wrote
        // nothing.
        assertEquals("654321", member1002().getString("pin"));
    }

    @Test
    public void unmatchedConfirmationIsRefusedBeforeAnyCall() throws Exception {
        // Read before the attempt, so the final comparison counts only requests this test could
        // cause.
        long calls = changePasswordCalls();
        changePassword("482913", "112233", "112234");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_password_entered_not_tally_error)));
        assertEquals("654321", member1002().getString("pin"));
        // Equal counts mean the mismatch was caught on the screen before any change password
        // request went out.
        assertEquals(calls, changePasswordCalls());
    }
}

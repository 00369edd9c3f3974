/*
 * Drives the edit-member flow against the test server. editMember1001 logs in as shop1, finds the
 * member by phone and submits a new phone and card id, then enterPin fills the six-field PIN
 * dialog that the update press opens, so the two helpers must run in that order. Each test then
 * reads the member's record from the server. The right PIN changes both fields, and a wrong one
 * leaves the seeded phone and card as they were.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

public class ChangeMemberDetailJobTest extends EpayScreenTest {
    /**
     * One view id per PIN digit, in entry order. enterPin indexes the PIN by position in this
     * array, so a PIN shorter than six characters would make substring throw.
     */
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    /** Finds member M1001 from the menu, opens its edit screen, types the new details and presses update. */
    private void editMember1001(String phone, String card) {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, "0123456789");
        click(R.id.searchMemberBtn);
        // The search reply builds the edit panel later, so the click waits until the panel exists.
        await(() -> activity.findViewById(R.id.editMemberPanel) != null);
        click(R.id.editMemberPanel);
        await(() -> activity.findViewById(R.id.changeMemberDetailBtn) != null);
        type(R.id.newPhoneNumberTxt, phone);
        type(R.id.newMemberIdTxt, card);
        click(R.id.changeMemberDetailBtn);
    }

    /** Types the member's PIN into the PIN dialog one digit a field, as the keypad does. */
    private void enterPin(String pin) {
        Dialog pinDialog = dialog();
        for (int i = 0; i < PIN_FIELDS.length; i++) {
            EditText field = pinDialog.findViewById(PIN_FIELDS[i]);
            field.requestFocus();
            // Each field takes one character: for "123456", field 0 gets "1" and field 5 gets "6".
            field.setText(pin.substring(i, i + 1));
            // Runs pending work after each digit, so each text change is handled before the next
            // field takes focus.
            idle();
        }
    }

    private JSONObject member1001() throws Exception {
        return server.find("members", "id", "M1001");
    }

    @Test
    public void editWithTheMembersPinChangesTheMemberOnTheServer() throws Exception {
        editMember1001("0122223333", "CARD2001");
        enterPin("123456");
        await(() -> dialogTexts().contains(activity.getString(R.string.res_member_detail_changed_message)));
        assertEquals("0122223333", member1001().getString("phone_number"));
        assertEquals("CARD2001", member1001().getString("member_card_id"));
    }

    @Test
    public void wrongPinIsRefusedAndTheMemberStays() throws Exception {
        editMember1001("0122223333", "CARD2001");
        enterPin("000000");
        await(() -> dialogTexts().contains("Wrong PIN"));
        // The seeded phone and card still being in place shows that the refused PIN wrote nothing.
        assertEquals("0123456789", member1001().getString("phone_number"));
        assertEquals("CARD1001", member1001().getString("member_card_id"));
    }
}

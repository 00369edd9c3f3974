/*
 * Registers a new member by phone from the main menu as shop1 and checks the record on the test
 * server: its id, its shop_guid, and that the success dialog shows the same temporary PIN the
 * server stored.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

public class CreateMemberJobTest extends EpayScreenTest {
    @Test
    public void registeringAPhoneNumberShowsTheTemporaryPinOfTheNewMember() throws Exception {
        launchAndLogin("shop1", "pass123");
        click(R.id.createMemberSection);
        await(() -> activity.findViewById(R.id.registerMemberBtn) != null);
        type(R.id.phoneNumberTxt, "0177777777");
        click(R.id.registerMemberBtn);
        await(() -> dialogTexts().contains(activity.getString(R.string.res_register_success)));
        // The record is looked up by the phone just typed; assertNotNull guards the getString
        // calls below.
        JSONObject member = server.find("members", "phone_number", "0177777777");
        assertNotNull(member);
        assertEquals("M1003", member.getString("id")); // above the seed's M1001 and M1002
        // The expected text is built from the stored temporary_pin, since the test does not fix
        // the PIN.
        assertTrue(dialogTexts().contains("Member 0177777777 has been registered.\nTemporary PIN: " + member.getString("temporary_pin")));
        assertEquals("5f1c2a40-0001-4a8e-9b1e-000000000001", member.getString("shop_guid"));
    }
}

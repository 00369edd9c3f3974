/*
 * Tests the member search: the search helper logs in as shop1, opens the search section, types a
 * phone or card code and presses search. awaitMemberDetail then waits for the detail screen's
 * views. A phone number and a card number each resolve to the same kind of detail, while an
 * unknown number brings up the server's message in a dialog.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Test;

public class SearchMemberJobTest extends EpayScreenTest {
    /** Searches from the main menu's search-member entry, as the shop types it. */
    private void search(String code) {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, code);
        click(R.id.searchMemberBtn);
    }

    private void awaitMemberDetail() {
        // Both views must exist before text() reads the detail fields.
        await(() -> activity.findViewById(R.id.memberIdTxt) != null && activity.findViewById(R.id.editMemberPanel) != null);
    }

    @Test
    public void searchByPhoneNumberShowsTheMembersDetail() {
        search("0123456789");
        awaitMemberDetail();
        assertEquals("0123456789", text(R.id.phoneNumberTxt));
        assertEquals("CARD1001", text(R.id.memberIdTxt));
    }

    @Test
    public void searchByCardNumberShowsTheMembersDetail() {
        search("CARD1002");
        awaitMemberDetail();
        assertEquals("0198765432", text(R.id.phoneNumberTxt));
        assertEquals("CARD1002", text(R.id.memberIdTxt));
    }

    @Test
    public void unknownNumberShowsTheServersMessage() {
        search("0111111111");
        await(() -> dialogTexts().contains("No member found for 0111111111"));
        // After the not-found message, the search screen and its button are still in place.
        assertTrue(activity.findViewById(R.id.searchMemberBtn) != null);
    }
}

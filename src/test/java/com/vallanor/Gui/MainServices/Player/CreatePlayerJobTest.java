/*
 * Tests the main menu's create player screen as shop1. openCreatePlayer waits for the three-entry
 * vendor spinner, create picks a vendor, types a top-up and confirms, and the tests check the
 * server's new player, the shop's credit limit and the dialog text. A top-up moves credit from the
 * shop's limit to the player's score. When the limit is too small, the player is still made but
 * keeps no score. The history test reads the creation report's rows.
 */
package com.vallanor.Gui.MainServices.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;

/** The main menu's create player: a player of the shop alone (no member), with an initial top-up; its history. */
public class CreatePlayerJobTest extends PlayerScreenTest {
    /** Opens create player; ends when the shop's vendors fill the spinner. */
    private void openCreatePlayer() {
        launchAndLogin("shop1", "pass123");
        click(R.id.createPlayerSection);
        // Waiting for exactly three entries means the vendor list has loaded, so setSelection
        // positions refer to real vendors.
        await(() -> activity.findViewById(R.id.vendorSpinner) != null
                && ((Spinner) activity.findViewById(R.id.vendorSpinner)).getCount() == 3);
    }

    /** Picks the vendor, types the top-up and confirms the creation. */
    private void create(int vendorPosition, String topUp) {
        Spinner vendors = view(R.id.vendorSpinner);
        // The position is the spinner index; position 1 yields vendor_id 12 in the first test.
        vendors.setSelection(vendorPosition);
        // Lets the selection take effect before the amount is typed.
        idle();
        type(R.id.amountInputTxt, topUp);
        click(R.id.registerPlayerBtn);
        clickInDialog(R.id.popupDialogOkBtn);
    }

    @Test
    public void createWithATopUpMakesAShopPlayerWithScore() throws Exception {
        openCreatePlayer();
        create(1, "30");
        awaitDialog(activity.getString(R.string.res_create_player_successfully_title));
        // The new player is expected under id 5012.
        JSONObject created = player("5012");
        assertEquals("12", created.getString("vendor_id"));
        // An empty member_id marks a shop player that belongs to no member.
        assertEquals("", created.getString("member_id"));
        assertEquals(30.0, created.getDouble("score"), 0.001);
        // The shop's 5000 limit less the 30 top-up gives 4970.
        assertEquals(4970.0, creditLimit(), 0.001);
        String shown = shownTexts();
        // In this dialog the username is shown in full while the password is masked.
        assertTrue(shown, shown.contains("Vendor: Ocean Star (OS)") && shown.contains("Username: " + created.getString("username"))
                && shown.contains("Password: ******") && shown.contains("Credit: 30.0"));
    }

    @Test
    public void historyListsTheShopsPlayersNewestFirst() {
        openCreatePlayer();
        click(R.id.playerCreationHistoryBtn);
        await(() -> activity.findViewById(R.id.reportBodyPanel) != null
                && ((RecyclerView) activity.findViewById(R.id.reportBodyPanel)).getChildCount() > 0);
        RecyclerView rows = view(R.id.reportBodyPanel);
        String first = texts(rows.getChildAt(0));
        assertTrue(first, first.contains("Golden Fortune (GF)") && first.contains("gf5011") && first.contains("2024-03-11T10:00:00"));
        // The first row is checked for the newest entry. The adapter's count gives all seven rows,
        // because a RecyclerView may lay out only the visible ones as children.
        assertEquals(7, rows.getAdapter().getItemCount());
    }

    @Test
    public void topUpBeyondTheShopsLimitLeavesThePlayerWithoutScore() throws Exception {
        // Lowering the stored limit to 10 before login makes the 30 top-up exceed it.
        server.find("shops", "username", "shop1").put("credit_limit", 10.0);
        openCreatePlayer();
        create(0, "30");
        // The app reports the creation; the refused top-up only shows as a missing credit line (ASE:1135-1139).
        awaitDialog(activity.getString(R.string.res_create_player_successfully_title));
        assertEquals(0.0, player("5012").getDouble("score"), 0.001);
        // The limit stays at 10, so no credit was taken for the refused top-up.
        assertEquals(10.0, creditLimit(), 0.001);
        assertFalse(shownTexts().contains("Credit:"));
    }
}

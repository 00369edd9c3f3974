/*
 * Tests a member's players through the reload and player detail screens as shop1. openReload finds
 * a member by phone and waits for the vendor sections; vendorGrid picks one vendor's player grid
 * by its header text; openPlayer clicks a player's cell and waits for the detail screen. The tests
 * then deposit, withdraw with the member's PIN, block, reset, delete or add a player, and check
 * the test server's records, the shop's credit limit and the screen. A deposit takes from the
 * shop's limit and a withdrawal adds to it.
 */
package com.vallanor.Gui.MainServices.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A member's players: the reload screen (main menu → reload → member search) and the player detail screen. */
public class PlayerJobTest extends PlayerScreenTest {
    /** Logs in, opens reload from the main menu and finds the member; ends when the vendors are listed. */
    private void openReload(String phone) {
        launchAndLogin("shop1", "pass123");
        click(R.id.reloadSection);
        type(R.id.searchMemberDetailTxt, phone);
        click(R.id.searchMemberBtn);
        // At least one child means the member lookup has returned and the vendor sections were
        // built.
        await(() -> activity.findViewById(R.id.reloadContentLayout) != null
                && ((ViewGroup) activity.findViewById(R.id.reloadContentLayout)).getChildCount() > 0);
    }

    /** The player grid under the vendor's header. */
    private RecyclerView vendorGrid(String vendorName) {
        ViewGroup content = view(R.id.reloadContentLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each vendor section is a ViewGroup whose child 0 is the header TextView and child 1
            // the player grid; the lookup depends on that layout.
            ViewGroup vendor = (ViewGroup) content.getChildAt(i);
            // The name is matched as a prefix of the header text, and the first section that
            // matches wins.
            if (((TextView) vendor.getChildAt(0)).getText().toString().startsWith(vendorName)) {
                return (RecyclerView) vendor.getChildAt(1);
            }
        }
        // Putting the screen's text in the failure message shows which vendors were there.
        throw new AssertionError("No vendor " + vendorName + " on the screen: " + texts(content));
    }

    /** Opens the player detail screen by the player's cell on the member's reload screen. */
    private void openPlayer(String phone, String vendorName, String username) {
        openReload(phone);
        RecyclerView grid = vendorGrid(vendorName);
        // Only laid-out cells are searched, because getChildCount covers the views the
        // RecyclerView has created, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(username)) {
                grid.getChildAt(i).performClick();
                idle();
                // The detail screen counts as ready only when playerIdTxt shows the clicked
                // username.
                await(() -> activity.findViewById(R.id.playerIdTxt) != null && text(R.id.playerIdTxt).equals(username));
                return;
            }
        }
        throw new AssertionError("No player " + username + " in " + texts(grid));
    }

    @Test
    public void reloadScreenListsTheMembersPlayersOfEachVendor() throws Exception {
        openReload("0123456789");
        String dragon = texts(vendorGrid("Dragon Reels"));
        assertTrue(dragon, dragon.contains("dr5001") && dragon.contains("dr5002") && dragon.contains("Add Player"));
        assertTrue(texts(vendorGrid("Ocean Star")).contains("os5003"));
        assertTrue(texts(vendorGrid("Golden Fortune")).contains("Add Player"));

        // Back to the app: the vendors are fetched again and shown once.
        int vendors = ((ViewGroup) view(R.id.reloadContentLayout)).getChildCount();
        // The fetch count is taken before the restart, so the wait below needs a new member-info
        // request.
        long fetches = memberInfoFetches();
        // Stopping and restarting the activity through the controller plays out leaving the app
        // and coming back.
        controller.pause().stop();
        controller.start().resume();
        await(() -> memberInfoFetches() > fetches);
        // 25 rounds of 20 ms give the reply about half a second to arrive and be drawn before the
        // sections are counted.
        for (int i = 0; i < 25; i++) {
            // the reply reaches the screen through the app's worker thread
            Thread.sleep(20);
            idle();
        }
        // An equal section count shows the refetch replaced the sections rather than adding a
        // second set.
        assertEquals(vendors, ((ViewGroup) view(R.id.reloadContentLayout)).getChildCount());
    }

    private static long memberInfoFetches() {
        // Lower-cased, so the path matches in whatever case the request used.
        return server.log().stream().filter(line -> line.toLowerCase().contains("/shop/member-info")).count();
    }

    @Test
    public void addPlayerShowsItsLoginUpToTheCap() throws Exception {
        openReload("0123456789");
        // M1001 has 2 of the 3 Dragon Reels players the app allows (MAX_PLAYER_COUNT); the add cell comes first.
        vendorGrid("Dragon Reels").getChildAt(0).performClick();
        awaitDialog(activity.getString(R.string.res_create_player_successfully_title));
        JSONObject created = player("5012");
        // The new player belongs to the member and to vendor 11, the grid it was added from.
        assertEquals("M1001", created.getString("member_id"));
        assertEquals("11", created.getString("vendor_id"));
        assertTrue(shownTexts().contains("Username: " + created.getString("username")));
        assertTrue(shownTexts().contains("Password: " + created.getString("password")));
        // Cancel closes the login dialog, leaving the reload screen whose grid is read below.
        clickInDialog(R.id.popupDialogCancelBtn);
        String dragon = texts(vendorGrid("Dragon Reels"));
        assertTrue(dragon, dragon.contains(created.getString("username")));
        // With three players the member is at the cap, so the add cell is gone.
        assertFalse(dragon, dragon.contains("Add Player"));
    }

    @Test
    public void depositTakesTheShopsLimit() throws Exception {
        openPlayer("0123456789", "Dragon Reels", "dr5001");
        // 120.0 is dr5001's seeded score; waiting for it means the detail screen has loaded its
        // data.
        await(() -> text(R.id.totalScoreTxt).equals("120.0"));
        click(R.id.depositBtn);
        enterAmount("50");
        awaitDialog(activity.getString(R.string.res_deposit_success_title));
        // 120 plus the 50 deposit gives 170, and the shop's 5000 limit drops to 4950.
        assertEquals(170.0, player("5001").getDouble("score"), 0.001);
        assertEquals(4950.0, creditLimit(), 0.001);
        // The screen's total catches up with the server.
        await(() -> text(R.id.totalScoreTxt).equals("170.0"));
    }

    /**
     * The PIN dialog waits on Firebase "epayMessageDb/TransactionRequest-M1001", which the server writes with the
     * pending request (../shared/notes/epay-protocol.md section 4); without that node the app fetches the open
     * request at once and closes the dialog.
     */
    @Test
    public void withdrawalWaitsForTheMembersPin() throws Exception {
        openPlayer("0123456789", "Dragon Reels", "dr5001");
        await(() -> text(R.id.totalScoreTxt).equals("120.0"));
        click(R.id.withdrawalBtn);
        enterAmount("20");
        // The PIN dialog is recognised by its first digit field.
        await(() -> shownDialogWith(R.id.activateCodePositionOneTxt) != null);
        JSONArray requests = server.state().getJSONArray("transaction_requests");
        // The newest request is the last in the array, the one this withdrawal opened.
        JSONObject request = requests.getJSONObject(requests.length() - 1);
        assertEquals("Open", request.getString("statusString"));
        // The score is untouched while the request waits for the PIN.
        assertEquals(120.0, player("5001").getDouble("score"), 0.001);
        enterPin("123456");
        awaitDialog(activity.getString(R.string.res_withdraw_success));
        // After the PIN the request is approved: 120 less 20 leaves 100, and the shop's limit
        // grows from 5000 to 5020.
        assertEquals("Approved", request.getString("statusString"));
        assertEquals(100.0, player("5001").getDouble("score"), 0.001);
        assertEquals(5020.0, creditLimit(), 0.001);
    }

    @Test
    public void blockThenUnblock() throws Exception {
        openPlayer("0123456789", "Dragon Reels", "dr5001");
        click(R.id.blockPlayerPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_blocked_successfully));
        // disabled is the server flag that blocking sets.
        assertTrue(player("5001").getBoolean("disabled"));
        assertEquals(activity.getString(R.string.res_status_blocked), text(R.id.statusTxt));
        // Dismisses the success dialog; the same panel then unblocks the player.
        clickInDialog(R.id.popupDialogOkBtn);
        click(R.id.blockPlayerPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_unblocked_successfully));
        assertFalse(player("5001").getBoolean("disabled"));
        assertEquals(activity.getString(R.string.res_status_active), text(R.id.statusTxt));
    }

    @Test
    public void resetPasswordGivesThePlayerANewOne() throws Exception {
        openPlayer("0123456789", "Dragon Reels", "dr5001");
        click(R.id.resetPasswordPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_password_reset_successfully));
        // pw5001 is the seeded password, so any other value shows a reset.
        assertNotEquals("pw5001", player("5001").getString("password"));
    }

    @Test
    public void deleteAfterTheMembersPin() throws Exception {
        openPlayer("0123456789", "Dragon Reels", "dr5002");
        click(R.id.deletePlayerPanel);
        enterPin("123456");
        awaitDialog(activity.getString(R.string.res_delete_player_success));
        // optBoolean gives false when the record has no deleted field, so only an explicit true
        // passes.
        assertTrue(player("5002").optBoolean("deleted"));
        clickInDialog(R.id.popupDialogOkBtn);
        // After the delete the app goes back to the reload screen.
        await(() -> activity.findViewById(R.id.reloadContentLayout) != null);
    }

    @Test
    public void depositBeyondTheShopsLimitIsRefused() throws Exception {
        // A limit of 30 is below the 50 deposit.
        server.find("shops", "username", "shop1").put("credit_limit", 30.0);
        openPlayer("0123456789", "Dragon Reels", "dr5001");
        click(R.id.depositBtn);
        enterAmount("50");
        awaitDialog("The shop's credit limit is not enough");
        assertEquals(120.0, player("5001").getDouble("score"), 0.001);
        // Neither the score nor the 30 limit moves.
        assertEquals(30.0, creditLimit(), 0.001);
    }

    @Test
    public void blockedPlayerTakesNoDeposit() throws Exception {
        openPlayer("0198765432", "Ocean Star", "os5005");
        // The player is already blocked before any deposit is tried.
        assertEquals(activity.getString(R.string.res_status_blocked), text(R.id.statusTxt));
        click(R.id.depositBtn);
        enterAmount("10");
        awaitDialog("The player os5005 is blocked");
        // 45 is its unchanged score.
        assertEquals(45.0, player("5005").getDouble("score"), 0.001);
    }
}

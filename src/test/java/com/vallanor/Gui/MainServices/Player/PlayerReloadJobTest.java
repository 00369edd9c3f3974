/*
 * Tests the player reload screen for a shop player with no member. openPlayerReload searches by
 * username or numeric id from the main menu and waits until the screen shows os5010; withdraw
 * opens the player PIN dialog and submits a password. The tests check the player's score and the
 * shop's credit limit on the test server: a withdrawal adds to the limit, a deposit takes from it,
 * and a wrong password changes neither. Block, delete and reset each go through a confirm dialog.
 */
package com.vallanor.Gui.MainServices.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.vallanor.R;

import org.junit.Test;

/**
 * A player without a member (os5010, owned by shop1): the member search finds it by username or id and opens
 * the player reload screen; a withdrawal needs the player's own password.
 */
public class PlayerReloadJobTest extends PlayerScreenTest {
    /** Searches the code from the main menu's search entry; ends on the player reload screen, loaded. */
    private void openPlayerReload(String code) {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, code);
        click(R.id.searchMemberBtn);
        // Both kinds of search end here, so the wait checks the shown username rather than the
        // search text, which may be the id.
        await(() -> activity.findViewById(R.id.playerIdTxt) != null && text(R.id.playerIdTxt).equals("os5010"));
    }

    /** Withdraws the amount and types the player's password in the player PIN dialog. */
    private void withdraw(String amount, String password) {
        click(R.id.withdrawalBtn);
        enterAmount(amount);
        // Once the dialog holding playerPin is shown, it is looked up and typed into directly.
        await(() -> shownDialogWith(R.id.playerPin) != null);
        EditText pin = shownDialogWith(R.id.playerPin).findViewById(R.id.playerPin);
        // Focus comes first so the field is active when its text is set.
        pin.requestFocus();
        pin.setText(password);
        idle();
        // The verify button submits the typed password.
        clickInDialog(R.id.verifyPlayerPinBtn);
    }

    @Test
    public void searchByUsernameOpensPlayerReload() {
        openPlayerReload("os5010");
        assertEquals(activity.getString(R.string.res_player_reload), text(R.id.baseMenuTitleTxt));
        assertEquals("Ocean Star", text(R.id.vendorNameTxt));
        // 80.0 is os5010's seeded score.
        assertEquals("80.0", text(R.id.totalScoreTxt));
        assertEquals(activity.getString(R.string.res_status_active), text(R.id.statusTxt));
    }

    @Test
    public void withdrawWithThePlayersPin() throws Exception {
        openPlayerReload("os5010");
        withdraw("30", "pw5010");
        awaitDialog(activity.getString(R.string.res_withdraw_success));
        // 80 less 30 leaves 50, and the shop's limit goes from 5000 to 5030.
        assertEquals(50.0, player("5010").getDouble("score"), 0.001);
        assertEquals(5030.0, creditLimit(), 0.001);
        await(() -> text(R.id.totalScoreTxt).equals("50.0"));
    }

    @Test
    public void wrongPlayerPinIsRefused() throws Exception {
        openPlayerReload("os5010");
        withdraw("30", "nope");
        awaitDialog("Wrong player PIN");
        assertEquals(80.0, player("5010").getDouble("score"), 0.001);
        // Score and limit both stay at their seeded 80 and 5000.
        assertEquals(5000.0, creditLimit(), 0.001);
    }

    @Test
    public void depositFoundByPlayerId() throws Exception {
        // Searching by the numeric id 5010 reaches the same player.
        openPlayerReload("5010");
        click(R.id.depositBtn);
        enterAmount("20");
        awaitDialog(activity.getString(R.string.res_deposit_success_title));
        // 80 plus 20 gives 100, and the limit drops from 5000 to 4980.
        assertEquals(100.0, player("5010").getDouble("score"), 0.001);
        assertEquals(4980.0, creditLimit(), 0.001);
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        openPlayerReload("os5010");
        click(R.id.deletePlayerPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_delete_player_success));
        // optBoolean is false when deleted is absent, so only an explicit true passes.
        assertTrue(player("5010").optBoolean("deleted"));
    }

    @Test
    public void resetPasswordShowsTheNewOne() throws Exception {
        openPlayerReload("os5010");
        click(R.id.resetPasswordPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_password_reset_successfully));
        String password = player("5010").getString("password");
        assertNotEquals("pw5010", password);
        // The dialog shows the new password itself, matched against the stored one.
        assertTrue(shownTexts().contains("New password: " + password));
    }

    @Test
    public void blockMarksThePlayerBlocked() throws Exception {
        openPlayerReload("os5010");
        click(R.id.blockPlayerPanel);
        clickInDialog(R.id.popupDialogOkBtn);
        awaitDialog(activity.getString(R.string.res_blocked_successfully));
        assertTrue(player("5010").getBoolean("disabled"));
        // The status text follows the server's disabled flag.
        assertEquals(activity.getString(R.string.res_status_blocked), text(R.id.statusTxt));
    }
}

/*
 * Covers the claim-bonus flow for member M1001, whose search lists two bonuses: one claimable and
 * one already claimed. Claiming the first with the member's PIN credits the member and marks the
 * bonus claimed on the test server, while a wrong PIN changes nothing. openBonusesOfM1001 must run
 * first, because rowButton, enterPin and the dialog helpers read the screen it leaves. Dialog
 * lookups scan Robolectric's shown-dialog list and keep only the dialogs still showing.
 */
package com.vallanor.Gui.MainServices.Bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClaimBonusJobTest extends EpayScreenTest {
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    /** Main menu → claim bonus → search member M1001 → the member's bonus list. */
    private void openBonusesOfM1001() {
        launchAndLogin("shop1", "pass123");
        click(R.id.claimBonusSection);
        type(R.id.searchMemberDetailTxt, "0123456789");
        click(R.id.searchMemberBtn);
        // Waiting for two rows lets the tests index rows 0 and 1 directly.
        await(() -> activity.findViewById(R.id.bonusListLayout) != null && bonusList().getChildCount() == 2);
    }

    private ViewGroup bonusList() {
        return activity.findViewById(R.id.bonusListLayout);
    }

    /** The buttons of the bonus rows, in order: a claim button, or a disabled one with the claimed date. */
    private Button rowButton(int row) {
        // For a missing row, getChildAt gives null and findButton returns null too, since null
        // passes neither instanceof check.
        return findButton(bonusList().getChildAt(row));
    }

    /**
     * This is depth-first: the first Button met in child order is returned.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private void enterPin(String pin) {
        // The PIN dialog opens only after the claim click's work runs, so it is awaited through
        // its first box.
        await(() -> shownDialogWith(R.id.activateCodePositionOneTxt) != null);
        Dialog pinDialog = shownDialogWith(R.id.activateCodePositionOneTxt);
        for (int i = 0; i < PIN_FIELDS.length; i++) {
            EditText field = pinDialog.findViewById(PIN_FIELDS[i]);
            field.requestFocus();
            // pin must hold at least six characters, since substring(i, i + 1) throws for a
            // shorter one.
            field.setText(pin.substring(i, i + 1));
            idle();
        }
    }

    private JSONObject bonus(int promotionId) throws Exception {
        // The numeric id is passed to find as text.
        return server.find("bonuses", "promotion_item_id", String.valueOf(promotionId));
    }

    /** The texts of every dialog still showing (a progress dialog may have come and gone after them). */
    private String shownTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                sb.append(texts(shown.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The showing dialog that holds the view. */
    private Dialog shownDialogWith(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void bonusesShowWhetherTheyWereClaimed() {
        openBonusesOfM1001();
        assertTrue(texts(bonusList().getChildAt(0)).contains("Welcome Bonus"));
        assertTrue(rowButton(0).isEnabled());
        assertTrue(texts(bonusList().getChildAt(1)).contains("Birthday Bonus"));
        // The disabled button's text is the claimed-description string formatted with the stored
        // claim time.
        assertEquals(activity.getString(R.string.res_claimed_description, "2024-05-02 14:30:00"), rowButton(1).getText().toString());
        assertTrue(!rowButton(1).isEnabled());
    }

    @Test
    public void claimingWithTheMembersPinCreditsTheBonus() throws Exception {
        openBonusesOfM1001();
        rowButton(0).performClick();
        idle();
        enterPin("123456");
        await(() -> shownTexts().contains(activity.getString(R.string.res_claim_bonus_success)));
        assertTrue(shownTexts().contains("Welcome Bonus"));
        // The claimed row leaves the list, so one row remains.
        assertEquals(1, bonusList().getChildCount());
        JSONObject member = server.find("members", "id", "M1001");
        // Worked: the member's 250 credit plus the 20.00 Welcome Bonus gives 270.
        assertEquals(270.0, member.getDouble("total_credit"), 0.001);
        // Bonus 301 is the Welcome Bonus in the first row, now stamped with a claim date.
        assertTrue(!bonus(301).isNull("claimed_date"));
    }

    @Test
    public void wrongPinClaimsNothing() throws Exception {
        openBonusesOfM1001();
        rowButton(0).performClick();
        idle();
        enterPin("000000");
        await(() -> shownTexts().contains("Wrong PIN"));
        // A refused PIN leaves bonus 301 unclaimed and the member's credit at 250.
        assertTrue(bonus(301).isNull("claimed_date"));
        assertEquals(250.0, server.find("members", "id", "M1001").getDouble("total_credit"), 0.001);
    }
}

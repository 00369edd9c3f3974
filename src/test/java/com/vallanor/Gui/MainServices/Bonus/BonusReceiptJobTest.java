/*
 * Claims the first bonus of the member found by phone number 0123456789, entering PIN 123456 one
 * box at a time. It then prints from the result dialog and checks the two receipt lines: the
 * member, and the claimed amount with the bonus name. pinDialog picks the showing dialog that
 * contains the first PIN box, and findButton returns the first Button found in a depth-first walk
 * of a row.
 */
package com.vallanor.Gui.MainServices.Bonus;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import epaystub.BluetoothPrinter;

public class BonusReceiptJobTest extends PrinterScreenTest {
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    @Test
    public void claimedBonusReceipt() {
        launchAndLogin("shop1", "pass123");
        BluetoothPrinter printer = shopPrinter();
        click(R.id.claimBonusSection);
        type(R.id.searchMemberDetailTxt, "0123456789");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.bonusListLayout) != null
                && ((ViewGroup) activity.findViewById(R.id.bonusListLayout)).getChildCount() == 2);
        findButton(((ViewGroup) view(R.id.bonusListLayout)).getChildAt(0)).performClick();
        idle();
        await(() -> pinDialog() != null);
        for (int i = 0; i < PIN_FIELDS.length; i++) {
            // pinDialog is looked up again for each box rather than held, so every digit goes to
            // whichever dialog is showing the boxes at that moment.
            EditText field = pinDialog().findViewById(PIN_FIELDS[i]);
            field.requestFocus();
            field.setText("123456".substring(i, i + 1));
            idle();
        }

        assertEquals(Arrays.asList("User: 0123456789", activity.getString(R.string.res_claim_bonus) + " : 20.00 (Welcome Bonus)"),
                printFromDialog(printer));
    }

    private static Dialog pinDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The first showing dialog that holds the first PIN box wins. The method returns null
            // while none is showing yet, which the await above polls for.
            if (shown.isShowing() && shown.findViewById(R.id.activateCodePositionOneTxt) != null) {
                return shown;
            }
        }
        return null;
    }

    private static Button findButton(View view) {
        // A Button at the root is returned without searching its children.
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}

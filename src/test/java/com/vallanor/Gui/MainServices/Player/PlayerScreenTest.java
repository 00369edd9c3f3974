package com.vallanor.Gui.MainServices.Player;

import android.app.Dialog;
import android.widget.EditText;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The small steps the player jobs share: the money keypad, the PIN boxes and the dialogs. A result dialog may
 * sit under the progress dialog of a later call (the shop-limit refresh), so these look through every
 * dialog that shows.
 */
abstract class PlayerScreenTest extends EpayScreenTest {
    private static final int[] PIN_FIELDS = {R.id.activateCodePositionOneTxt, R.id.activateCodePositionTwoTxt,
            R.id.activateCodePositionThreeTxt, R.id.activateCodePositionFourTxt, R.id.activateCodePositionFifthTxt,
            R.id.activateCodePositionSixthTxt};

    /** The dialogs showing now, oldest first. */
    static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The texts of every dialog showing now. */
    static String shownTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : shownDialogs()) {
            sb.append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /** The newest showing dialog in which the view shows, or null. */
    static Dialog shownDialogWith(int id) {
        List<Dialog> shown = shownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null && shown.get(i).findViewById(id).isShown()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks the view in the newest dialog that shows it. */
    void clickInDialog(int id) {
        await(() -> shownDialogWith(id) != null);
        shownDialogWith(id).findViewById(id).performClick();
        idle();
    }

    /** Types the amount on the money dialog's keypad and presses its action button. */
    void enterAmount(String digits) {
        Dialog money = shownDialogWith(R.id.moneyTransactionActionBtn);
        for (char digit : digits.toCharArray()) {
            money.findViewById(activity.getResources().getIdentifier("numBtn" + digit, "id", activity.getPackageName())).performClick();
        }
        // The action button drops a click within 500 ms of the previous one (SingleClickListener).
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        money.findViewById(R.id.moneyTransactionActionBtn).performClick();
        idle();
    }

    /** Types the member's PIN into the PIN dialog one digit a box, as the keypad does. */
    void enterPin(String pin) {
        await(() -> shownDialogWith(R.id.activateCodePositionOneTxt) != null);
        Dialog pinDialog = shownDialogWith(R.id.activateCodePositionOneTxt);
        for (int i = 0; i < PIN_FIELDS.length; i++) {
            EditText field = pinDialog.findViewById(PIN_FIELDS[i]);
            field.requestFocus();
            field.setText(pin.substring(i, i + 1));
            idle();
        }
    }

    /** Waits until a showing dialog holds the text. */
    void awaitDialog(String text) {
        await(() -> shownTexts().contains(text));
    }

    static JSONObject player(String id) throws Exception {
        return server.find("players", "id", id);
    }

    static double creditLimit() throws Exception {
        return server.find("shops", "username", "shop1").getDouble("credit_limit");
    }
}

/*
 * Drives the external-services page through its UI, then checks both the dialogs shown and the
 * transactions the external server recorded in its state. The helpers reach the category grid in
 * one of two ways: by a login whose shop password fails, or by the emergency button after a normal
 * login. From there they open a sub-category, pick a tab, fill in the phone and amount fields, and
 * confirm the checkout dialog. Each test reads back the last entry of the server's
 * external_transactions array, so the server reset between tests keeps entries from earlier tests
 * out of the count.
 */
package com.vallanor.Gui.ExternalService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The external-services page against the external server stand-in: categories, sub-categories, the checkout
 * of a PIN, an instant top-up and a bill payment, a refused payment, and the checkout screen's own checks.
 */
public class ExternalServiceJobTest extends EpayScreenTest {

    /** Logs in where only the external login works (a wrong shop password); ends on the category grid. */
    private void openExternalPage() {
        launch();
        type(R.id.usernameTxt, "shop1");
        type(R.id.passwordTxt, "wrong99");
        click(R.id.loginBtn);
        // The Mobile Reload tile is the sign that the grid has loaded; await gives up after 15
        // seconds and fails with the screen's texts.
        await(() -> tile("Mobile Reload") != null);
    }

    /** The grid cell (category or sub-category) whose title reads the name, or null. */
    private View tile(String name) {
        // find returns the title TextView; its parent is the cell that openCheckout clicks and
        // whose menuImg it inspects.
        View found = find(activity.getWindow().getDecorView(), name);
        return found == null ? null : (View) found.getParent();
    }

    private static View find(View view, String name) {
        // Only views with the menuTxt id are compared, so the cast relies on that id being a
        // TextView; the first match in depth-first child order wins.
        if (view.getId() == R.id.menuTxt && ((TextView) view).getText().toString().equals(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a category and then one of its sub-categories; ends when the checkout shows its services. */
    private void openCheckout(String category, String subCategory) {
        // Each click is followed by idle, so the work it posts to the main looper runs before the
        // await starts polling.
        tile(category).performClick();
        idle();
        await(() -> tile(subCategory) != null);
        // The sub-category's image must already be loaded into menuImg before it is opened.
        assertNotNull("the image of " + subCategory, ((ImageView) tile(subCategory).findViewById(R.id.menuImg)).getDrawable());
        tile(subCategory).performClick();
        idle();
        // The checkout counts as shown when its header names the sub-category and any one of three
        // areas is present: the bill payment layout, a non-empty service list, or the amount
        // layout. Which one appears depends on the kind of service.
        await(() -> activity.findViewById(R.id.txtESHeaderText) != null && text(R.id.txtESHeaderText).equals(subCategory)
                && (view(R.id.pmtLayout).getVisibility() == View.VISIBLE
                || ((ViewGroup) view(R.id.serviceListScrollable)).getChildCount() > 0
                || view(R.id.amountLayout).getVisibility() == View.VISIBLE));
    }

    /** Picks the type tab, as a tap on it does. */
    private void selectTab(String title) {
        TabLayout tabs = view(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the title with the tab's CharSequence text; clicking the
            // tab's own view takes the same path as a user's tap.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick();
                idle();
                return;
            }
        }
        // A missing title fails the test rather than leaving the page on its current tab.
        throw new AssertionError("No tab " + title);
    }

    /** Types an amount and presses the keyboard's Enter, which is what updates the total. */
    private void enterAmount(int id, String amount) {
        type(id, amount);
        EditText field = view(id);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Chooses the phone prefix in the spinner ("010" to "019") and types the rest of the number. */
    private void enterPhone(String prefix, String rest) {
        Spinner spinner = view(R.id.phonePrefixSpinner);
        // The loop does not stop at a match. An unknown prefix leaves the spinner's selection
        // unchanged, and the typed number then goes with whatever prefix was already selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(prefix)) {
                spinner.setSelection(i);
            }
        }
        // idle lets the spinner's selection be handled before the rest of the number is typed.
        idle();
        type(R.id.userInput, rest);
    }

    /** Checks out and confirms; ends when the result (success or error dialog) shows. */
    private void checkout() {
        click(R.id.checkoutBtn);
        // The confirmation dialog must be showing first; its OK button is what sends the sale.
        assertTrue(dialogTexts(), dialogTexts().contains("Checkout Confirmation"));
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        // The wait skips the "Please wait" dialog and the confirmation, and ends on whichever
        // dialog replaces them, success or error.
        await(() -> !dialogTexts().isEmpty() && !dialogTexts().contains("Please wait")
                && !dialogTexts().contains("Checkout Confirmation"));
    }

    private static JSONArray transactions() throws Exception {
        // Takes the server object's lock while reading its state, so the read does not overlap
        // code that holds the same lock.
        synchronized (server) {
            return server.state().getJSONArray("external_transactions");
        }
    }

    private static JSONObject lastTransaction() throws Exception {
        JSONArray transactions = transactions();
        // The last entry is the newest sale; on an empty array, getJSONObject(-1) throws and the
        // test fails.
        return transactions.getJSONObject(transactions.length() - 1);
    }

    @Test
    public void buysAPinAfterTheEmergencyButtonAndShowsThePinAndItsExpiry() throws Exception {
        launchAndLogin("shop1", "pass123");
        // The emergency button leads from the setting page to the same category grid that the
        // failed-login path reaches.
        click(R.id.emergencyBtn);
        await(() -> tile("Mobile Reload") != null);
        openCheckout("Mobile Reload", "Celcom");
        // Amounts travel in cents: RM 5.00 shown here is stored as "500" below.
        assertEquals("RM 5.00", text(R.id.serviceTotalPrice));

        checkout();

        JSONObject sale = lastTransaction();
        assertEquals("success", sale.getString("status"));
        assertEquals("PIN", sale.getString("type"));
        assertEquals("101", sale.getString("service_id"));
        assertEquals("500", sale.getString("amount"));
        // The result dialog must repeat the PIN, expiry and reference that the server recorded for
        // this very sale.
        assertTrue(dialogTexts(), dialogTexts().contains("PIN: " + sale.getString("pin")));
        assertTrue(dialogTexts(), dialogTexts().contains("PIN expiry: " + sale.getString("pin_expiry")));
        assertTrue(dialogTexts(), dialogTexts().contains("Reference: " + sale.getString("trans_ref")));
    }

    @Test
    public void topsUpAPhoneInstantly() throws Exception {
        openExternalPage();
        openCheckout("Mobile Reload", "Celcom");
        selectTab("Instant Top Up");
        // Prefix 012 and 3456789 join into the account number 0123456789 checked below.
        enterPhone("012", "3456789");
        enterAmount(R.id.userRangeInput, "30");
        assertEquals("RM 30.00", text(R.id.serviceTotalPrice));

        checkout();

        JSONObject sale = lastTransaction();
        assertEquals("success", sale.getString("status"));
        assertEquals("ETU", sale.getString("type"));
        assertEquals("111", sale.getString("service_id"));
        assertEquals("0123456789", sale.getString("account_no"));
        // RM 30 becomes 30 × 100 = 3000 cents.
        assertEquals("3000", sale.getString("amount"));
        assertTrue(dialogTexts(), dialogTexts().contains("Account: 0123456789"));
        assertTrue(dialogTexts(), dialogTexts().contains("Reference: " + sale.getString("trans_ref")));
    }

    @Test
    public void paysABill() throws Exception {
        openExternalPage();
        openCheckout("Bill Payment", "Electricity");
        // The accepted range is read from the sub-category and shown before any amount is typed.
        assertEquals("Accepting amount between RM 10.00 and RM 500.00.", text(R.id.billAmountDesc));
        type(R.id.accNumInput, "220011223344");
        // 20.15 has no exact binary form: it must still go out as 2015 cents.
        enterAmount(R.id.billAmountInput, "20.15");

        checkout();

        JSONObject sale = lastTransaction();
        assertEquals("success", sale.getString("status"));
        assertEquals("PMT", sale.getString("type"));
        assertEquals("220011223344", sale.getString("account_no"));
        // 20.15 × 100 in doubles falls just short of 2015, so a conversion that truncated would
        // send 2014.
        assertEquals("2015", sale.getString("amount"));
        assertTrue(dialogTexts(), dialogTexts().contains("Reference: " + sale.getString("trans_ref")));
        assertTrue(dialogTexts(), dialogTexts().contains("Amount: RM 20.15"));
    }

    @Test
    public void aRefusedPaymentShowsTheFailureAndIsRecordedWithItsResponseCode() throws Exception {
        openExternalPage();
        openCheckout("Mobile Reload", "Celcom");
        selectTab("Instant Top Up");
        enterPhone("012", "3456789");
        // 150 leads the server to refuse the top-up; the sale is still recorded, with status
        // failed.
        enterAmount(R.id.userRangeInput, "150");

        checkout();

        assertTrue(dialogTexts(), dialogTexts().contains("Reload failed. Please try again."));
        JSONObject sale = lastTransaction();
        assertEquals("failed", sale.getString("status"));
        assertEquals("13", sale.getString("response_code"));
        // A failed sale passes whether it stores the pin as JSON null or leaves it out.
        assertTrue(sale.isNull("pin") || !sale.has("pin"));
    }

    @Test
    public void aPhoneNumberTooShortForItsPrefixIsNotSent() throws Exception {
        openExternalPage();
        openCheckout("Mobile Reload", "Celcom");
        selectTab("Instant Top Up");
        Spinner prefixes = view(R.id.phonePrefixSpinner);
        // Ten prefixes, 010 through 019, in order.
        assertEquals(10, prefixes.getCount());
        assertEquals("010", prefixes.getItemAtPosition(0));
        assertEquals("019", prefixes.getItemAtPosition(9));
        // 345 is too short to complete a number after 012, so the app stops at its required-fields
        // error.
        enterPhone("012", "345");
        enterAmount(R.id.userRangeInput, "30");

        checkout();

        assertTrue(dialogTexts(), dialogTexts().contains("Please fill in all the required fields."));
        // An empty array shows that no request reached the server.
        assertEquals(0, transactions().length());

        // After the error is acknowledged no dialog is left over the checkout: the number can be corrected.
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        // Every dialog shown during the test, not only the latest, must now be closed; a failure
        // prints the texts of the one still open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(shown.getWindow().getDecorView()), shown.isShowing());
        }
    }

    @Test
    public void checkoutIsOfferedOnlyForAPositiveAmountAndTheRangeIsShown() {
        openExternalPage();
        openCheckout("Mobile Reload", "Celcom");
        selectTab("Instant Top Up");
        assertEquals("Accepting amount between RM 5.00 and RM 100.00.", text(R.id.userRangeInputDesc));
        // With no amount typed, the checkout button is hidden.
        assertEquals(View.INVISIBLE, view(R.id.checkoutBtn).getVisibility());

        enterAmount(R.id.userRangeInput, "0");
        assertEquals("RM 0.00", text(R.id.serviceTotalPrice));
        assertEquals(View.INVISIBLE, view(R.id.checkoutBtn).getVisibility());

        // A lone dot counts as zero: the total reads RM 0.00 and checkout stays hidden.
        enterAmount(R.id.userRangeInput, ".");
        assertEquals("RM 0.00", text(R.id.serviceTotalPrice));
        assertEquals(View.INVISIBLE, view(R.id.checkoutBtn).getVisibility());

        // 12.5 is positive and inside the RM 5 to RM 100 range; its total is shown padded to two
        // decimals.
        enterAmount(R.id.userRangeInput, "12.5");
        assertEquals("RM 12.50", text(R.id.serviceTotalPrice));
        assertEquals(View.VISIBLE, view(R.id.checkoutBtn).getVisibility());
    }
}

/*
 * Drives a mobile-reload PIN purchase from the emergency button through the category and operator
 * tiles to checkout. It then prints the receipt from the result dialog and checks its lines
 * against the newest sale the test server recorded. The tile helpers search the whole window's
 * view tree for a menuTxt text view with the given title and return its parent, which is the grid
 * cell that gets clicked.
 */
package com.vallanor.Gui.ExternalService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import epaystub.BluetoothPrinter;

public class ServiceReceiptJobTest extends PrinterScreenTest {
    @Test
    public void boughtPinReceiptCarriesThePinItsExpiryAndReference() throws Exception {
        launchAndLogin("shop1", "pass123");
        BluetoothPrinter printer = shopPrinter();
        click(R.id.emergencyBtn);
        // Each tile lookup sits inside await because the grid fills only after its list arrives,
        // and a click before that would hit null.
        await(() -> tile("Mobile Reload") != null);
        tile("Mobile Reload").performClick();
        idle();
        await(() -> tile("Celcom") != null);
        tile("Celcom").performClick();
        idle();
        // A Celcom header and a total of RM 5.00 show that the product page for the chosen
        // operator has loaded before checkout.
        await(() -> activity.findViewById(R.id.txtESHeaderText) != null && text(R.id.txtESHeaderText).equals("Celcom")
                && text(R.id.serviceTotalPrice).equals("RM 5.00"));
        click(R.id.checkoutBtn);
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        await(() -> dialogTexts().contains("PIN: "));

        List<String> lines = printFromDialog(printer);
        JSONObject sale;
        // The server state is read under its lock, and sales.length() - 1 picks the newest entry,
        // which is the sale just made.
        synchronized (server) {
            JSONArray sales = server.state().getJSONArray("external_transactions");
            sale = sales.getJSONObject(sales.length() - 1);
        }
        String receipt = String.join("\n", lines);
        assertTrue(receipt, lines.get(0).startsWith("Qty  Item Desc") && lines.get(0).endsWith("Amount (RM)"));
        // The item line is right-aligned to 40 columns and ends with the amount paid.
        assertTrue(receipt, lines.get(2).startsWith("1x     PIN ") && lines.get(2).endsWith(" 5.00"));
        // The item line must be exactly 40 characters, so the padding between "1x     PIN " and "
        // 5.00" fills the gap.
        assertEquals(40, lines.get(2).length());
        assertTrue(receipt, lines.contains(" (S/N : " + sale.getString("trans_ref") + ")"));
        assertTrue(receipt, lines.contains(" (PIN : " + sale.getString("pin") + ")"));
        assertTrue(receipt, lines.contains(" (EXP : " + sale.getString("pin_expiry") + ")"));
    }

    /** The grid cell (category or sub-category) whose title reads the name, or null. */
    private View tile(String name) {
        View found = find(activity.getWindow().getDecorView(), name);
        // The parent is returned because the match is the title text, while the click handler sits
        // on the cell around it.
        return found == null ? null : (View) found.getParent();
    }

    private static View find(View view, String name) {
        // This is a depth-first search: the view itself is checked first, then each child in
        // order, and the first match wins. The cast relies on every menuTxt view being a TextView.
        if (view.getId() == R.id.menuTxt && ((TextView) view).getText().toString().equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

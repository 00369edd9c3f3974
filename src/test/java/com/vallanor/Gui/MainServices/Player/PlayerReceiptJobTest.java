/*
 * Tests receipt printing from the success dialogs of three screens, using a Bluetooth printer
 * fixture. bluetoothOn runs before each test, and login sets up the shop's printer and writes the
 * QR option and print mode into Config before the flow starts. printReceipt presses the dialog's
 * print button, waits for one receipt, checks its date line by pattern and returns the remaining
 * lines for an exact comparison. With the QR option on, the receipt ends in a QR line of the
 * member app link. The tests expect a raster image in MODE_1 and a column image in MODE_2.
 */
package com.vallanor.Gui.MainServices.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import epaystub.BluetoothPrinter;
import epaystub.BluetoothRadio;

/** The receipts the reload, player reload and create player screens print from their success dialogs. */
@org.robolectric.annotation.Config(shadows = {BluetoothRadio.Adapter.class, BluetoothRadio.Device.class})
public class PlayerReceiptJobTest extends PlayerScreenTest {
    // Set in login and read by printReceipt and the tests, so login must run first.
    private BluetoothPrinter _printer;

    @Before
    public void bluetoothOn() {
        // Turns Bluetooth on before each test launches the app.
        PrinterScreenTest.bluetoothOn();
    }

    /** Logs in with the shop's printer set; the QR option and print mode as given. */
    private void login(boolean qr, String mode) {
        launchAndLogin("shop1", "pass123");
        // The printer is taken after login, and the config values are set after it.
        _printer = PrinterScreenTest.shopPrinter();
        Config.getInstance().setBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS, qr);
        Config.getInstance().setValue(ConfigEnum.PRINTER_MODE, mode);
    }

    /** Presses the success dialog's print button and returns the printed lines after the date line. */
    private List<String> printReceipt(String successTitle) {
        awaitDialog(successTitle);
        clickInDialog(R.id.popupDialogOkBtn);
        // Waits for exactly one receipt, so lastReceipt below is the one this press printed.
        await(() -> _printer.receipts().size() == 1);
        List<String> lines = _printer.lastReceipt().lines();
        // The date line changes from run to run, so it is checked by pattern (four-digit year,
        // then two-digit fields) and dropped from the result.
        assertTrue(lines.get(0), lines.get(0).matches("Date : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Everything after the date line, in printed order.
        return lines.subList(1, lines.size());
    }

    @Test
    public void depositReceiptWithTheMemberAppQr() {
        login(true, "MODE_1");
        click(R.id.reloadSection);
        type(R.id.searchMemberDetailTxt, "0123456789");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.memberCreditTxt) != null);
        click(R.id.depositCreditBtn);
        enterAmount("100");

        List<String> lines = printReceipt(activity.getString(R.string.res_deposit_success_title));
        // Three blank lines separate the amount from the QR line, and the amount has two decimals,
        // so 100 prints as 100.00.
        assertEquals(Arrays.asList("User: 0123456789", activity.getString(R.string.res_amount) + " : 100.00", "", "", "",
                "[QR http://127.0.0.1/member-app.apk]"), lines);
        // The QR goes out as the receipt's first image, in raster format in this mode.
        assertEquals("raster", _printer.lastReceipt().images().get(0).format());
    }

    @Test
    public void playerDepositReceipt() {
        login(false, "MODE_1");
        click(R.id.searchMemberSection);
        type(R.id.searchMemberDetailTxt, "os5010");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.playerIdTxt) != null && text(R.id.playerIdTxt).equals("os5010"));
        click(R.id.depositBtn);
        enterAmount("20");

        List<String> lines = printReceipt(activity.getString(R.string.res_deposit_success_title));
        // A player receipt names the player and its vendor code in brackets, and has no QR line
        // when the option is off.
        assertEquals(Arrays.asList("Player: os5010", "( OS )", activity.getString(R.string.res_amount) + " : 20.00"), lines);
    }

    @Test
    public void createPlayerReceiptWithItsLoginAndTheQrInMode2() throws Exception {
        login(true, "MODE_2");
        click(R.id.createPlayerSection);
        await(() -> activity.findViewById(R.id.vendorSpinner) != null
                && ((Spinner) activity.findViewById(R.id.vendorSpinner)).getCount() == 3);
        ((Spinner) view(R.id.vendorSpinner)).setSelection(1);
        idle();
        type(R.id.amountInputTxt, "30");
        click(R.id.registerPlayerBtn);
        clickInDialog(R.id.popupDialogOkBtn);

        List<String> lines = printReceipt(activity.getString(R.string.res_create_player_successfully_title));
        JSONObject created = player("5012");
        // Password and credit come before the app download links, and the QR line comes last.
        assertEquals(Arrays.asList("Player: " + created.getString("username"), "Ocean Star (OS)",
                "Password : " + created.getString("password"), "Credit : 30.00",
                "Android : http://127.0.0.1/ocean-star.apk", "iOS : http://127.0.0.1/ocean-star.ipa",
                "[QR http://127.0.0.1/member-app.apk]"), lines);
        // In MODE_2 the first image is expected in column format.
        assertEquals("column", _printer.lastReceipt().images().get(0).format());
    }
}

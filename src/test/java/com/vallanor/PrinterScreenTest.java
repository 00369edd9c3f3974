package com.vallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import android.bluetooth.BluetoothAdapter;

import com.vallanor.Backend.Config.ConfigEnum;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import epaystub.BluetoothPrinter;
import epaystub.BluetoothRadio;

/**
 * Screens that print: the phone's Bluetooth is on (BluetoothRadio) and the stand-in receipt printers
 * (BluetoothPrinter) are off until a test switches one on.
 */
@Config(shadows = {BluetoothRadio.Adapter.class, BluetoothRadio.Device.class})
public abstract class PrinterScreenTest extends EpayScreenTest {
    protected static final String PRINTER_NAME = "EP-58 Printer";
    protected static final String PRINTER_MAC = "00:11:22:AA:BB:01";

    @Before
    public void bluetoothOnAndNoPrinter() {
        bluetoothOn();
    }

    /** The phone's Bluetooth on, no printer on yet; for screen tests that extend another base (with the same @Config). */
    public static void bluetoothOn() {
        BluetoothPrinter.switchAllOff();
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
    }

    /** Switches on a printer the phone has already paired with. */
    public static BluetoothPrinter pairedPrinter(String name, String address) {
        BluetoothPrinter printer = BluetoothPrinter.switchOn(name, address);
        BluetoothRadio.Adapter.bond(printer);
        return printer;
    }

    /** The shop's printer: paired, on, and the app's printer (as the printer setting screen stores it). */
    public static BluetoothPrinter shopPrinter() {
        BluetoothPrinter printer = pairedPrinter(PRINTER_NAME, PRINTER_MAC);
        com.vallanor.Backend.Config.Config.getInstance().setValue(ConfigEnum.PRINTER_MAC_ADDRESS, PRINTER_MAC);
        return printer;
    }

    /**
     * Presses the print button (popupDialogOkBtn) of the showing dialog that has one and returns the lines
     * the printer printed after the receipt's date line.
     */
    protected List<String> printFromDialog(BluetoothPrinter printer) {
        await(() -> printDialog() != null);
        printDialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        List<String> lines = awaitReceipt(printer, 1).lines();
        assertTrue(lines.get(0), lines.get(0).matches("Date : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        return lines.subList(1, lines.size());
    }

    private static Dialog printDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog shown = dialogs.get(i);
            if (shown.isShowing() && shown.findViewById(R.id.popupDialogOkBtn) != null
                    && shown.findViewById(R.id.popupDialogOkBtn).isShown()) {
                return shown;
            }
        }
        return null;
    }

    /** Waits for the printer's next printout and returns it. */
    protected BluetoothPrinter.Receipt awaitReceipt(BluetoothPrinter printer, int count) {
        await(() -> printer.receipts().size() >= count);
        assertEquals(count, printer.receipts().size());
        return printer.lastReceipt();
    }
}

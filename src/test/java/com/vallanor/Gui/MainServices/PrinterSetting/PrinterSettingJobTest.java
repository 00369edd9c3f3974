/*
 * Exercises the printer settings screen that opens from the navigation drawer: listing paired
 * printers and choosing the shop's printer, scanning for and pairing a printer in range, storing
 * the print mode and the QR option in Config, keeping a single Bluetooth receiver after the screen
 * is reopened, and the test print on a printer that is on or off. Printers come from the
 * PrinterScreenTest helpers and from the BluetoothPrinter and BluetoothRadio classes, and list
 * rows are found by the device name they show, waiting until that row is laid out.
 */
package com.vallanor.Gui.MainServices.PrinterSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.PrinterScreenTest;
import com.vallanor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import epaystub.BluetoothPrinter;
import epaystub.BluetoothRadio;

public class PrinterSettingJobTest extends PrinterScreenTest {
    private static final String OTHER_NAME = "Kitchen Printer";
    private static final String OTHER_MAC = "00:11:22:AA:BB:02";

    @Test
    public void pairedPrintersAreListedAndOneIsMadeTheShopsPrinter() {
        // Two printers paired before the screen opens, so the list is built from both.
        pairedPrinter(PRINTER_NAME, PRINTER_MAC);
        pairedPrinter(OTHER_NAME, OTHER_MAC);
        openPrinterSetting();

        View row = row(R.id.pairedList, OTHER_NAME);
        assertTrue(texts(row).contains(OTHER_MAC));
        assertEquals(2, list(R.id.pairedList).getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.emptyPairedDeviceTxt).getVisibility());
        // Choosing the other printer has to move the in-use mark away from the first one.
        row.findViewById(R.id.btn_set_primary).performClick();
        idle();

        assertEquals(OTHER_MAC, Config.getInstance().getStringValue(ConfigEnum.PRINTER_MAC_ADDRESS));
        // The chosen row shows the in-use image and hides its own set button, while the other row
        // gets its set button back.
        assertEquals(View.VISIBLE, row(R.id.pairedList, OTHER_NAME).findViewById(R.id.printerInUseImg).getVisibility());
        assertEquals(View.GONE, row(R.id.pairedList, OTHER_NAME).findViewById(R.id.btn_set_primary).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.pairedList, PRINTER_NAME).findViewById(R.id.btn_set_primary).getVisibility());
    }

    @Test
    public void scanFindsThePrinterInRangeAndPairingMovesItToThePairedList() {
        BluetoothPrinter.switchOn(PRINTER_NAME, PRINTER_MAC);
        openPrinterSetting();

        click(R.id.btnScan);
        // While discovery runs, the stop button and the progress show in place of the scan button.
        assertEquals(View.VISIBLE, view(R.id.btnStop).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.scanningAvailableProgress).getVisibility());
        // Advancing the main looper by the radio's discovery time lets the scan end and the scan
        // button return.
        ShadowLooper.idleMainLooper(BluetoothRadio.DISCOVERY_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view(R.id.btnScan).getVisibility());
        assertEquals(View.GONE, view(R.id.emptyAvailableDeviceTxt).getVisibility());
        assertTrue(texts(row(R.id.availableList, PRINTER_NAME)).contains(PRINTER_MAC));

        row(R.id.availableList, PRINTER_NAME).findViewById(R.id.btn_pair).performClick();
        idle();
        assertEquals(1, list(R.id.pairedList).getAdapter().getCount());
        assertTrue(texts(row(R.id.pairedList, PRINTER_NAME)).contains(PRINTER_MAC));
        // A paired printer leaves the available list, which becomes empty.
        assertEquals(0, list(R.id.availableList).getAdapter().getCount());
    }

    @Test
    public void modeAndQrOptionAreStored() {
        openPrinterSetting();
        // Mode 1 is checked when nothing else has been stored.
        assertTrue(((CompoundButton) view(R.id.mode1Rad)).isChecked());

        click(R.id.mode2Rad);
        // Each click toggles the QR option, so the second pair of clicks turns it off again.
        click(R.id.qrEnableChk);

        assertEquals("MODE_2", Config.getInstance().getStringValue(ConfigEnum.PRINTER_MODE));
        assertTrue(Config.getInstance().getBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS));
        click(R.id.mode1Rad);
        click(R.id.qrEnableChk);
        assertEquals("MODE_1", Config.getInstance().getStringValue(ConfigEnum.PRINTER_MODE));
        assertFalse(Config.getInstance().getBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS));
    }

    @Test
    public void aSettingsFileFromBeforeTheQrOptionStoresIt() throws Exception {
        Config saved = new Config();
        // Reads the private map of a fresh Config so the QR key can be removed from it before
        // writing.
        Field values = Config.class.getDeclaredField("_configMap");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(saved)).remove(ConfigEnum.PRINT_DOWNLOAD_LINKS);
        // Writing and reading back leaves a settings file with no QR entry, so the checkbox must
        // still store true when clicked.
        saved.writeSettings();
        saved.readSettings();
        openPrinterSetting();

        click(R.id.qrEnableChk);
        assertTrue(Config.getInstance().getBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS));
    }

    @Test
    public void aReopenedPrinterSettingListensWithOneReceiver() {
        openPrinterSetting();
        activity.onBackPressed();
        idle();
        showPrinterSetting();
        // Receivers of BluetoothConnection and of any class nested in it share this name prefix;
        // after leaving and reopening the screen exactly one must remain.
        long receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver.getClass().getName().startsWith(BluetoothConnection.class.getName()))
                .count();
        assertEquals(1, receivers);
    }

    @Test
    public void testPrintPrintsOnThatPrinter() {
        BluetoothPrinter printer = pairedPrinter(PRINTER_NAME, PRINTER_MAC);
        openPrinterSetting();

        // In the paired list this button runs the test print on that printer.
        row(R.id.pairedList, PRINTER_NAME).findViewById(R.id.btn_pair).performClick();

        // Waits for the printer to receive one receipt whose text names the printer.
        assertEquals("Test Print(" + PRINTER_NAME + ")", awaitReceipt(printer, 1).text());
    }

    @Test
    public void testPrintOnAPrinterThatIsOffShowsTheError() {
        BluetoothPrinter printer = pairedPrinter(PRINTER_NAME, PRINTER_MAC);
        openPrinterSetting();
        // The printer is switched off only after the screen has listed it.
        printer.switchOff();

        row(R.id.pairedList, PRINTER_NAME).findViewById(R.id.btn_pair).performClick();

        await(() -> dialogTexts().contains("read failed"));
        // The failed print shows its error text and leaves the printer without a receipt.
        assertTrue(printer.receipts().isEmpty());
    }

    private void openPrinterSetting() {
        launchAndLogin("shop1", "pass123");
        showPrinterSetting();
    }

    private void showPrinterSetting() {
        click(R.id.menuDrawerBtn);
        NavigationView drawer = view(R.id.menuDrawerView);
        // Opens the drawer item through its menu, as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.printerNavigationItem, 0);
        // The paired list exists only once the printer screen is showing.
        await(() -> activity.findViewById(R.id.pairedList) != null);
    }

    private ListView list(int id) {
        return view(id);
    }

    /** The row of the list that shows this device name. */
    private View row(int listId, String name) {
        // Rows are laid out after the adapter changes, so the search is retried until the name
        // appears.
        await(() -> findRow(list(listId), name) != null);
        return findRow(list(listId), name);
    }

    private static View findRow(ListView list, String name) {
        // Only the children currently laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

/*
 * Runs the Bluetooth link and the EMV transaction against one contact card. Setup enables the
 * Robolectric Bluetooth adapter and switches on a POS device with a known name and address. It
 * also writes a card file that answers one select command and gives values for EMV tags through
 * tag.* lines. connect() discovers that device and connects to it through BluetoothManager, and
 * assertCardRead() runs a purchase through BluetoothHandler, either on the built-in reader or,
 * after sdkInit(ConnectTypeEnum.BLUETOOTH), over the link. Teardown closes the link, switches the
 * device off, removes the card and initialises the SDK again.
 */
package com.fentavel.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fentavel.sdk.ConnectTypeEnum;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Sys;
import com.fentavel.sdk.bluetooth.emv.BluetoothHandler;
import com.fentavel.sdk.bluetooth.emv.CardDetectedEnum;
import com.fentavel.sdk.bluetooth.emv.EmvStatusEnum;
import com.fentavel.sdk.bluetooth.emv.OnBluetoothEmvListener;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import epaystub.BluetoothPosDevice;

/**
 * The link to the POS device over Bluetooth (BluetoothManager, with the epaystub.BluetoothPosDevice stand-in in
 * range) and the EMV transaction of BluetoothHandler (stubs/device/emv.c), both on the card of the card file.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvJobTest {
    /**
     * This is the same default the card tests use, so all of them read the one card file.
     */
    private static final Path CARD = Paths.get(System.getProperty("epay.device.card", "target/device/card"));
    private static final String POS_NAME = "POS Reader 01";
    private static final String POS_MAC = "00:11:22:AA:CC:01";
    /**
     * SELECT and SELECTED are a command and its response, and the card file maps one to the other.
     */
    private static final String SELECT = "00A4040007A000000333010100";
    private static final String SELECTED = "6F0A8408A0000003330101019000";

    private Sys sys;
    private BluetoothManager manager;
    /**
     * Holds EMV statuses in the order they arrive, in a list that can be appended to from any
     * thread.
     */
    private final List<EmvStatusEnum> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void deviceOnAndCardOnTheReader() throws Exception {
        sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothPosDevice.switchOn(POS_NAME, POS_MAC);
        Files.createDirectories(CARD.getParent());
        Files.write(CARD, ("type=IC\n" + SELECT + "=" + SELECTED + "\n"
                + "tag.5A=6222000011112222\ntag.57=6222000011112222D291220112345F\n"
                + "tag.9F26=11225F3402667788\ntag.9F27=80\ntag.9F36=0012\ntag.82=7C00\n"
                + "tag.84=A000000333010101\ntag.5F34=01\n").getBytes(StandardCharsets.US_ASCII));
    }

    @After
    public void linkClosedAndNoCard() throws Exception {
        // manager is set only by connect(), so tests that never connect skip the close.
        if (manager != null) {
            manager.close();
        }
        BluetoothPosDevice.switchAllOff();
        Files.deleteIfExists(CARD);
        // sdkInit() runs again after a test has called sdkInit(ConnectTypeEnum.BLUETOOTH).
        sys.sdkInit();
    }

    @Test
    public void managerFindsThePosDeviceConnectsAndExchangesApdus() {
        connect();
        // The manager returns responses in lower-case hex, also for a command the card file lacks.
        assertEquals(SELECTED.toLowerCase(), manager.icExchangeAPDU(SELECT));
        assertEquals("6d00", manager.icExchangeAPDU("00B2010C00"));
        // the card is a contact card: nothing lies on the contactless reader
        assertNull(manager.rfExchangeAPDU(SELECT));
    }

    @Test
    public void emvOnTheBuiltInReaderGivesTheCardsData() {
        assertCardRead(DriverManager.getInstance().getBluetoothHandler());
    }

    @Test
    public void emvOverTheLinkRunsOnThePosDevice() {
        connect();
        // Moves the SDK to the Bluetooth connection type once the link is up, and the handler
        // fetched next is used on it.
        assertEquals(0, sys.sdkInit(ConnectTypeEnum.BLUETOOTH));
        BluetoothHandler handler = DriverManager.getInstance().getBluetoothHandler();
        assertCardRead(handler);
        // The status callbacks are delivered through the main looper, so it is idled before the
        // first status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmvStatusEnum.PBOC_OK, statuses.get(0));
    }

    @Test
    public void emvWithoutACardGivesTheNoCardCode() throws Exception {
        // With the card file gone, emv returns -1203 and keeps no card number, track or field 55.
        Files.delete(CARD);
        BluetoothHandler handler = DriverManager.getInstance().getBluetoothHandler();
        assertEquals(-1203, handler.emv(CardReaderTypeEnum.IC_CARD, 0x00, "20250131120000", 30));
        assertNull(handler.getCardNo());
        assertNull(handler.getTrack());
        assertNull(handler.get55Field());
    }

    /** A purchase of 10.00 (9F02 set by the caller) on the card: card number, track 2 and field 55. */
    private void assertCardRead(BluetoothHandler handler) {
        handler.addEmvListener(new Events());
        // setTag puts 9F02, its length 06 and the six-byte amount into the transaction, and field
        // 55 has to carry them unchanged.
        assertEquals(0, handler.setTag((byte) 0, StringUtils.convertHexToBytes("9F0206000000001000")));
        // The argument 0x20 comes back as tag 9C with value 20, and the date string supplies the
        // three bytes of tag 9A.
        assertEquals(0, handler.emv(CardReaderTypeEnum.IC_RF_CARD, 0x20, "20250131120000", 30));
        assertEquals("6222000011112222", handler.getCardNo());
        // Track 2 is tag 57's value with the D turned into "=" and the trailing F dropped.
        assertEquals("6222000011112222=291220112345", handler.getTrack());
        // Field 55 is tag, length and value for each item in a fixed order. For example, 9F36 with
        // value 0012 becomes 9F36, 02, 0012.
        assertEquals("9F260811225F3402667788" + "9F270180" + "9F36020012" + "9A03250131" + "9C0120"
                + "9F0206000000001000" + "82027C00" + "8408A000000333010101" + "5F340101", handler.get55Field());
        // the card sequence number is 5F34's value, not the text "5F34" inside the cryptogram
        assertEquals("01", handler.getIcSeq());
    }

    /** Discovery finds the POS device and BluetoothManager connects to it. */
    private void connect() {
        AtomicReference<BluetoothDevice> found = new AtomicReference<>();
        // BluetoothManager is a single instance that is given the context and listener, then
        // init() prepares it for discovery.
        manager = BluetoothManager.getInstance().setContext(RuntimeEnvironment.getApplication())
                .setBluetoothListener(new BluetoothListener() {
                    @Override
                    public boolean isReader(BluetoothDevice device) {
                        // A device counts as the reader only by its name.
                        return POS_NAME.equals(device.getName());
                    }

                    @Override
                    public void startedConnect(BluetoothDevice device) {
                        // Keeps the device the manager reports in startedConnect, which connect()
                        // checks and connects to below.
                        found.set(device);
                    }

                    @Override
                    public void connected(BluetoothDevice device) {
                    }

                    @Override
                    public void disConnect() {
                    }

                    @Override
                    public void startedDiscovery() {
                    }

                    @Override
                    public void finishedDiscovery() {
                    }
                }).init();
        manager.discovery();
        // Discovery results are delivered on the main looper, so it is idled before the found
        // device is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(POS_MAC, found.get().getAddress());
        assertTrue(manager.connect(found.get()));
        assertTrue(manager.isConnected());
    }

    /**
     * Records only EMV status callbacks and ignores the rest.
     */
    private final class Events implements OnBluetoothEmvListener {
        @Override
        public void onCardDetect(CardDetectedEnum cardDetectedEnum) {
        }

        @Override
        public void onEmvStatus(EmvStatusEnum emvStatusEnum) {
            statuses.add(emvStatusEnum);
        }

        @Override
        public void onKeyEnter() {
        }

        @Override
        public void onKeyCancel() {
        }

        @Override
        public void onEnterPasswordTimeout() {
        }

        @Override
        public void onEmvTimeout() {
        }
    }
}

/*
 * Checks the SDK's system calls against a device that keeps its state in the properties file named
 * by epay.device.state, which device() reads back after each call. Every test starts with the
 * device powered on and initialised. Teardown powers it on again, initialises it again and closes
 * the external port, so a test that powers off or opens the port leaves nothing behind for the
 * next one. Firmware updates are observed through Updates, which turns each callback into one
 * string, kept in the order the callbacks arrive.
 */
package com.fentavel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fentavel.sdk.bluetooth.emv.BluetoothHandler;
import com.fentavel.sdk.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's system jobs on the device stand-in (stubs/device/sys.c): identity and settings, keys, the
 * external port, firmware updates, power off, the unlock, and the screen and clock of the Bluetooth handler,
 * read back through the SDK or from the device's state file.
 */
@RunWith(RobolectricTestRunner.class)
public class SysJobTest {
    private Sys sys;

    @Before
    public void deviceOn() {
        sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
    }

    @After
    public void deviceLeftOnAndPortClosed() {
        // Return codes are ignored here, so teardown still runs to the end after a failed test.
        sys.sysPowerOn();
        sys.sdkInit();
        // This is the same call the port test makes with 1, here with 0, so the next port test
        // again sees -1008 before it opens the port.
        sys.setExternalPort((byte) 0, 0, new byte[5]);
    }

    /**
     * Loads the file afresh on each call, so it reflects the device's latest write. Any read error
     * becomes an IllegalStateException, which fails the test.
     */
    private static Properties device() {
        Properties state = new Properties();
        try (Reader reader = new FileReader(System.getProperty("epay.device.state"))) {
            state.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return state;
    }

    /** Records what an update reports: its progress, then "ok" or the failed step. */
    private static class Updates implements Sys.UpdateListener {
        /**
         * Progress is written as sent/total, success as "ok", and a failure as the message, a
         * space and the code.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onProgressChange(long sendSize, long allSize) {
            events.add(sendSize + "/" + allSize);
        }

        @Override
        public void onSuccess() {
            events.add("ok");
        }

        @Override
        public void onError(int errCode, String errMsg) {
            events.add(errMsg + " " + errCode);
        }
    }

    @Test
    public void systemInfoAnswersSerialNumbersNameVersionsBatteryAndRandomBytes() {
        String[] text = new String[1];
        assertEquals(0, sys.getPid(text));
        assertEquals("STUBPOS100012345", text[0]);
        assertEquals(0, sys.getSN(text));
        assertEquals("00012345", text[0]);
        assertEquals(0, sys.setCustomSn("SHOP-0042"));
        assertEquals(0, sys.getCustomSn(text));
        assertEquals("SHOP-0042", text[0]);
        assertEquals(0, sys.getDevName(text));
        assertEquals("STUB-POS", text[0]);
        assertEquals(0, sys.getBaseSdkVer(text));
        assertEquals("STUB-BASE V1.0.0", text[0]);

        assertEquals(0, sys.setDeviceInfo(new byte[] {3}, 1));
        // Only the stored setting is checked in the state file, and a value of 9 is refused with
        // -1005.
        assertEquals("3", device().getProperty("setting.sam.powerdown"));
        assertEquals(-1005, sys.setDeviceInfo(new byte[] {9}, 1));
        byte[] battery = new byte[4];
        assertEquals(0, sys.getDeviceInfo(battery, new byte[4]));
        assertArrayEquals(new byte[] {100, 2, 2, 0}, battery);

        // Two 16-byte draws have to differ.
        byte[] first = sys.getRandom((byte) 16);
        byte[] second = sys.getRandom((byte) 16);
        assertEquals(16, first.length);
        assertFalse(Arrays.equals(first, second));
        // (byte) 200 is -56 as a Java byte, yet 200 bytes are expected, so the device reads the
        // length as unsigned.
        assertEquals(200, sys.getRandom((byte) 200).length);
    }

    @Test
    public void publicKeyIsKeptAndReadBack() {
        byte[] key = "0123456789ABCDEF0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, sys.downloadPubKey(new int[] {2}, key));
        int[] length = new int[1];
        byte[] out = new byte[256];
        // length[0] is set to the key's 32 bytes, and only that prefix of the 256-byte buffer is
        // compared.
        assertEquals(0, sys.readPubKey(length, out));
        assertEquals(key.length, length[0]);
        assertArrayEquals(key, Arrays.copyOf(out, length[0]));
    }

    @Test
    public void externalPortGivesBackWhatWasSent() {
        // Sending before the port is opened fails with -1008.
        assertEquals(-1008, sys.externalPortSend(0, new byte[] {1}));
        assertEquals(0, sys.setExternalPort((byte) 1, 115200, new byte[5]));
        assertEquals(0, sys.externalPortSend(0, "PING".getBytes(StandardCharsets.US_ASCII)));
        // length[0] is overwritten with the count received, 4 for PING, whatever it held on entry.
        int[] length = {1};
        byte[] received = new byte[64];
        assertEquals(0, sys.externalPortRcv(length, received));
        assertEquals("PING", new String(received, 0, length[0], StandardCharsets.US_ASCII));
        // The port gives back what was sent once only. A second receive finds nothing, returns
        // -1003 and sets the length to 0.
        assertEquals(-1003, sys.externalPortRcv(length, received));
        assertEquals(0, length[0]);
    }

    @Test
    public void firmwareUpdatesTakeTheWholeImage() {
        Updates device = new Updates();
        // The 2500 bytes go in 1024-byte chunks, so progress reports 1024, then 2048, then 2500
        // after the last 452 bytes, followed by ok.
        sys.updateFirmware(new ByteArrayInputStream(new byte[2500]), device);
        assertEquals(Arrays.asList("1024/2500", "2048/2500", "2500/2500", "ok"), device.events);
        assertEquals("2500", device().getProperty("firmware.size"));

        Updates reader = new Updates();
        // The reader's 700 bytes fit in one chunk, so there is one progress report before ok.
        DriverManager.getInstance().getExternalCardManager().updateFirmware(new ByteArrayInputStream(new byte[700]), reader);
        assertEquals(Arrays.asList("700/700", "ok"), reader.events);
        assertEquals("700", device().getProperty("reader.firmware.size"));
    }

    @Test
    public void firmwareShorterThanDeclaredFailsTheCheck() {
        // available() claims 200 bytes while only 100 exist. The update takes 200 as the size,
        // sends 100 and fails the final check with -1007.
        InputStream shortImage = new ByteArrayInputStream(new byte[100]) {
            @Override
            public synchronized int available() {
                return 200;
            }
        };
        Updates device = new Updates();
        sys.updateFirmware(shortImage, device);
        assertEquals(Arrays.asList("100/200", "CheckData -1007"), device.events);

        // The first bulk read claims 100 bytes and the next one throws. One progress report of
        // 100/100 comes first, then the read error with the exception's message and -1.
        InputStream brokenImage = new InputStream() {
            private boolean sent;

            @Override
            public int available() {
                return 100;
            }

            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (sent) {
                    throw new IOException("read failed");
                }
                sent = true;
                return 100;
            }
        };
        Updates broken = new Updates();
        sys.updateFirmware(brokenImage, broken);
        assertEquals(Arrays.asList("100/100", "read failed -1"), broken.events);
    }

    @Test
    public void poweredOffDeviceRefuses() {
        // Power-off is recorded as "off" in the state file. From then on the serial number,
        // external port and Bluetooth handler calls refuse with -1002, and getRandom returns null.
        assertEquals(0, sys.sysPowerOff());
        assertEquals("off", device().getProperty("power"));
        assertEquals(-1002, sys.getSN(new String[1]));
        assertNull(sys.getRandom((byte) 8));
        assertEquals(-1002, sys.setExternalPort((byte) 1, 0, new byte[5]));
        assertEquals(-1002, DriverManager.getInstance().getBluetoothHandler().LCDMainScreen());
    }

    @Test
    public void unlockRefusesTheKeyAndTheDeviceStaysUnlocked() {
        byte[] request = new byte[16];
        assertEquals(0, sys.requestUnlock(request));
        // The 16-byte request is the one the device stored in its state, written as hex.
        assertEquals(device().getProperty("unlock.request"), StringUtils.convertBytesToHex(request));
        assertEquals(-1006, sys.unlock(4, new byte[64]));
        assertEquals("unlocked", device().getProperty("lock"));
    }

    @Test
    public void screenAndClockOfTheBluetoothHandlerShowInTheState() {
        BluetoothHandler handler = DriverManager.getInstance().getBluetoothHandler();
        // The amount is in hundredths, so 1234 shows as 12.34.
        assertEquals(0, handler.LCDAmount(1234));
        assertEquals("amount 12.34", device().getProperty("lcd"));
        assertEquals(0, handler.LCDQRCodeShow(1, "PAY 12.34"));
        assertEquals("qr 64x64 (type 1)", device().getProperty("lcd"));
        assertEquals(0, handler.LCDBitmapShow("PAY 12.34"));
        assertEquals("bitmap 64x64 at 0,0", device().getProperty("lcd"));
        assertEquals(0, handler.LCDMainScreen());
        assertEquals("main", device().getProperty("lcd"));
        // The clock string is read as year, month, day, hour, minute and second, and it is stored
        // with dashes and colons.
        assertEquals(0, handler.updateClock("20240131235959"));
        assertEquals("2024-01-31 23:59:59", device().getProperty("clock"));
        // Month 13 is rejected with -1005.
        assertEquals(-1005, handler.updateClock("20241331235959"));
    }
}

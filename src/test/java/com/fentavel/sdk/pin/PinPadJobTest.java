/*
 * Drives the pin pad manager against the device and checks each result against DES or 3DES
 * computed here with JCE. Before every test the master key is loaded at index 1, and the PIN, MAC
 * and track work keys go in under it. PIN tests open the PIN screen through inputOnlinePin. They
 * read the key order from the device state file under pad.layout, then tap the keyboard view at
 * the cell holding each digit. The test object is the listener, so onSuccess and onError fill the
 * answer and error fields that the assertions read. closeInputPin runs after each test and ends
 * any entry left open.
 */
package com.fentavel.sdk.pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Sys;
import com.fentavel.sdk.pin.pinpad.PinPadKeyBoard;
import com.fentavel.sdk.pin.pinpad.PinPadManager;
import com.fentavel.sdk.pin.pinpad.PinPadPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pin pad's jobs on the device stand-in: keys loaded by index, the PIN typed on the shuffled
 * keyboard of the PIN screen coming back as an encrypted PIN block, MAC and data encryption with
 * the work keys, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadJobTest implements PinPadManager.OnPinPadInputListener {
    /**
     * Each key here is 16 bytes, so crypt treats it as two-key 3DES; the three work keys are
     * loaded under MASTER.
     */
    private static final byte[] MASTER = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] PIN_KEY = hex("1A2B3C4D5E6F708192A3B4C5D6E7F809");
    private static final byte[] MAC_KEY = hex("A1B2C3D4E5F60718293A4B5C6D7E8F90");
    private static final byte[] TRACK_KEY = hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
    private static final String PAN = "6222000011112222";
    /**
     * Key index of the confirm key in tap's grid.
     */
    private static final int CONFIRM = 11;

    private PinPadManager pad;
    /**
     * Set by onSuccess and stays null when no PIN comes back; JUnit makes a new instance for each
     * test, so it starts null every time.
     */
    private byte[] answer;
    /**
     * Set by onError; 0, the int default, means onError was never called.
     */
    private int error;

    @Override
    public void onSuccess(byte[] pin) {
        answer = pin;
    }

    @Override
    public void onError(int code) {
        error = code;
    }

    @Before
    public void keysLoaded() throws Exception {
        // Powers on and initialises first, each answering 0, and only then fetches the pad manager
        // and loads keys.
        Sys sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
        pad = DriverManager.getInstance().getPadManager();
        assertEquals(0, pad.pinPadUpMastKey(1, MASTER, (byte) 16));
        // The track key goes in encrypted under the master key with no check value, hence length
        // 16; the PIN and MAC keys go in boxed with their 4-byte check values, hence length 20.
        byte[] track = crypt(Cipher.ENCRYPT_MODE, MASTER, TRACK_KEY);
        assertEquals(0, pad.pinPadUpWorkKey(1, box(PIN_KEY), (byte) 20, box(MAC_KEY), (byte) 20, track, (byte) 16));
    }

    @After
    public void entryClosed() {
        // Ends any PIN entry a test left open, so the next test starts with none.
        DriverManager.getInstance().getPadManager().closeInputPin();
    }

    private static byte[] hex(String text) {
        // The leading "10" keeps leading zero bytes and stops BigInteger from adding a sign byte;
        // it comes back as the first byte and is cut off. Example: "00FF" parses as 0x1000FF,
        // whose bytes 10 00 FF become 00 FF.
        byte[] bytes = new BigInteger("10" + text, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    private static String hexText(byte[] bytes) {
        // The width is two hex digits per byte, so leading zeros survive, and BigInteger(1, ...)
        // reads the bytes as unsigned. Example: bytes 00 0A give format %04X and the text "000A".
        return String.format("%0" + bytes.length * 2 + "X", new BigInteger(1, bytes));
    }

    /** DES (8-byte key) or 3DES (16-byte key), ECB. */
    private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception {
        // An 8-byte key selects single DES; any other length goes to DESede.
        String algorithm = key.length == 8 ? "DES" : "DESede";
        // A 16-byte key is widened to 24 bytes by appending its first 8 bytes (16 hex digits),
        // which gives the K1 K2 K1 form DESede takes for two-key 3DES.
        byte[] material = key.length == 16 ? hex(hexText(key) + hexText(key).substring(0, 16)) : key;
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(material, algorithm));
        return cipher.doFinal(data);
    }

    /** A work key encrypted under the master key, followed by its 4-byte check value. */
    private static byte[] box(byte[] key) throws Exception {
        // Encrypting a 16-byte key gives 16 bytes; copyOf extends it to 20 with zeros, and the
        // next line overwrites those four.
        byte[] box = Arrays.copyOf(crypt(Cipher.ENCRYPT_MODE, MASTER, key), key.length + 4);
        // The check value is the first 4 bytes of eight zero bytes encrypted under the key itself.
        System.arraycopy(crypt(Cipher.ENCRYPT_MODE, key, new byte[8]), 0, box, key.length, 4);
        return box;
    }

    private static String state(String key) throws Exception {
        // The file path comes from the epay.device.state system property. Returns the text after
        // "key=" on the first matching line, or null when no line matches.
        return Files.readAllLines(Paths.get(System.getProperty("epay.device.state"))).stream()
                .filter(line -> line.startsWith(key + "=")).map(line -> line.substring(key.length() + 1))
                .findFirst().orElse(null);
    }

    /** Asks for an online PIN and shows the PIN screen; answers its keyboard. */
    private PinPadKeyBoard openPinScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The test itself is passed as the listener, so the outcome lands in answer or error.
        pad.inputOnlinePin(app, (byte) 4, (byte) 6, 30, false, PAN, (byte) 1, PinAlgorithmMode.ANSI_X_9_8, this);
        // Robolectric records the started activity instead of creating it, so the screen is built
        // from that intent and taken through its lifecycle with setup.
        Intent started = shadowOf(app).getNextStartedActivity();
        PinPadPasswordActivity screen = Robolectric.buildActivity(PinPadPasswordActivity.class, started).setup().get();
        // Runs the pending main-looper work so the screen has finished laying out before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The keyboard is taken to be the last child of the screen's root layout; the cast fails
        // if something else sits there.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (PinPadKeyBoard) root.getChildAt(root.getChildCount() - 1);
    }

    /** Touches key index of the 4x4 grid: 0-8 the digit cells, 9 the wide bottom key, 11 confirm. */
    private static void tap(PinPadKeyBoard keyBoard, int index) {
        float w = keyBoard.getWidth();
        float h = keyBoard.getHeight();
        // Digit cells 0-8 fill the left three columns, three to a row, and are hit at their
        // centres. Key 9 is hit in the middle of the bottom row, and key 11 in the right column at
        // three quarters of the height. Example: index 5 gives x = 2.5 * w / 4 and y = 1.5 * h /
        // 4.
        float x = index < 9 ? (index % 3 + 0.5f) * w / 4 : (index == 9 ? w / 2 : w * 7 / 8);
        float y = index < 9 ? (index / 3 + 0.5f) * h / 4 : (index == 9 ? h * 7 / 8 : h * 3 / 4);
        // A down and an up at the same point make one tap; idling the main looper lets the
        // keyboard handle it before the next tap.
        keyBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        keyBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the digits on the keys where the pad's layout put them, then confirms. */
    private static void type(PinPadKeyBoard keyBoard, String digits) throws Exception {
        // The layout lists the digits in key order, so a digit's position in it is the key index
        // to tap. It is read on every call because the order differs between openings, as the
        // layout test checks.
        String layout = state("pad.layout");
        for (char digit : digits.toCharArray()) {
            tap(keyBoard, layout.indexOf(digit));
        }
        tap(keyBoard, CONFIRM);
    }

    @Test
    public void pinTypedOnTheShuffledKeyboardComesBackAsAFormat0BlockUnderThePinKey() throws Exception {
        type(openPinScreen(), "4711");
        // Still 0 only if onError was never called.
        assertEquals(0, error);
        // PIN field 044711FFFFFFFFFF xor PAN field 0000200001111222 (0000, the 12 digits before the check digit)
        assertArrayEquals(hex("044731FFFEEEEDDD"), crypt(Cipher.DECRYPT_MODE, PIN_KEY, answer));
    }

    @Test
    public void keyboardLayoutIsAPermutationOfTheDigitsThatChanges() throws Exception {
        // The layout is read right after each opening. Both reads must be a permutation of 0-9,
        // and the two must differ.
        openPinScreen();
        String first = state("pad.layout");
        openPinScreen();
        String second = state("pad.layout");
        for (String layout : new String[]{first, second}) {
            char[] digits = layout.toCharArray();
            Arrays.sort(digits);
            assertEquals("0123456789", new String(digits));
        }
        assertNotEquals(first, second);
    }

    @Test
    public void macIsComputedWithTheMacKey() throws Exception {
        // 19 ASCII bytes, which is not a multiple of 8.
        byte[] data = "PAY 12.00 TO 42 NOW".getBytes(StandardCharsets.US_ASCII);
        // Zero-padded to 24 bytes, three 8-byte blocks, for the expected MACs computed here.
        byte[] padded = Arrays.copyOf(data, 24);
        byte[] mac = new byte[8];
        // X9.19: CBC with the key's left half, 3DES on the last block
        assertEquals(0, pad.pinPadMac(1, PinMacTypeEnum.X919, data, data.length, mac));
        byte[] chain = new byte[8];
        for (int b = 0; b < padded.length; b += 8) {
            for (int i = 0; i < 8; i++) {
                chain[i] ^= padded[b + i];
            }
            // With 24 bytes the blocks start at b = 0, 8 and 16; b + 8 < 24 holds for the first
            // two, so only the block at 16 is encrypted with the full key.
            chain = crypt(Cipher.ENCRYPT_MODE, b + 8 < padded.length ? Arrays.copyOf(MAC_KEY, 8) : MAC_KEY, chain);
        }
        assertArrayEquals(chain, mac);
        // ECB: the blocks xored together, encrypted once
        assertEquals(0, pad.pinPadMac(1, PinMacTypeEnum.ECB, data, data.length, mac));
        byte[] xor = new byte[8];
        // Xoring by i % 8 over the unpadded data gives the same result as xoring zero-padded
        // blocks, because the missing bytes would be zero.
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        assertArrayEquals(crypt(Cipher.ENCRYPT_MODE, MAC_KEY, xor), mac);
    }

    @Test
    public void dataAndTrackAreEncryptedWithTheirWorkKeys() throws Exception {
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        byte[] out = new byte[16];
        // Data encrypted with the MAC work key at index 1 must decrypt back with MAC_KEY, which
        // shows which key was used.
        assertEquals(0, pad.pinPadEncryptData(1, PinWorkKeyTypeEnum.MAC_KEY, data, 16, out));
        assertArrayEquals(data, crypt(Cipher.DECRYPT_MODE, MAC_KEY, out));
        // the 16 characters before the last one, read as hex with '=' as D, encrypted in place
        String track = "6222000011112222=29121010000";
        byte[] encrypted = new byte[track.length()];
        assertEquals(0, pad.pinPadEncryptTrackData(1, MagEncryptTypeEnum.UNION_ENCRYPT,
                track.getBytes(StandardCharsets.US_ASCII), (byte) track.length(), encrypted));
        int n = track.length();
        // Here n = 28, so characters 11 to 26, "12222=2912101000", become "12222D2912101000".
        // Those 8 bytes are encrypted with the track key and expected back as 16 hex characters
        // between the first 11 characters and the last one.
        String run = hexText(crypt(Cipher.ENCRYPT_MODE, TRACK_KEY, hex(track.substring(n - 17, n - 1).replace('=', 'D'))));
        assertEquals(track.substring(0, n - 17) + run + track.charAt(n - 1), new String(encrypted, StandardCharsets.US_ASCII));
    }

    @Test
    public void keysAreRefusedWithoutTheirMasterKeyOrWithAWrongCheckValue() throws Exception {
        // Index 7 has no master key loaded, so a work key under it is refused with -1501. The null
        // MAC and track keys with length 0 mean only the PIN key is offered.
        assertEquals(-1501, pad.pinPadUpWorkKey(7, box(PIN_KEY), (byte) 20, null, (byte) 0, null, (byte) 0));
        byte[] wrong = box(PIN_KEY);
        // Flips one bit of byte 19, the last byte of the check value, so the key no longer matches
        // it and is refused with -1502.
        wrong[19] ^= 1;
        assertEquals(-1502, pad.pinPadUpWorkKey(1, wrong, (byte) 20, null, (byte) 0, null, (byte) 0));
        // A MAC with an index that holds no key answers the same -1501.
        assertEquals(-1501, pad.pinPadMac(7, PinMacTypeEnum.X919, new byte[16], 16, new byte[8]));
    }

    @Test
    public void aCancelledEntryAnswersTheCancelCode() throws Exception {
        PinPadKeyBoard keyBoard = openPinScreen();
        // Cancelling answers 0, and the keys typed afterwards must yield no PIN.
        assertEquals(0, pad.cancelInputPin());
        type(keyBoard, "4711");
        assertNull(answer);
        assertEquals(PinPadPasswordActivity.ERROR_CANCEL, error);
    }

    @Test
    public void sm4AndDukptDerivationAnswerUnsupported() {
        // DES mode is accepted; SM4 answers -1506.
        assertEquals(0, pad.pinPadSetAlgorithmMode(PinAlgorithmModeEnum.DES));
        assertEquals(-1506, pad.pinPadSetAlgorithmMode(PinAlgorithmModeEnum.SM4));
        // A 10-byte key serial number, used for both the load and the MAC.
        byte[] ksn = hex("FFFF9876543210E00000");
        byte[] mac = new byte[8];
        // The DUKPT key loads at index 2, but a MAC derived from it answers -1506. Index 8, where
        // nothing was loaded, answers -1501 instead.
        assertEquals(0, pad.pinPadUpDukpt(2, hex("00FF11EE22DD33CC44BB55AA66997788"), (byte) 0, ksn));
        assertEquals(-1506, pad.pinPadMacByDukpt(2, PinMacTypeEnum.X919, new byte[16], 16, ksn, mac));
        assertEquals(-1501, pad.pinPadMacByDukpt(8, PinMacTypeEnum.X919, new byte[16], 16, ksn, mac));
    }
}

/*
 * Drives the SDK's card reader classes against a device that reads its card from one file. Each
 * test writes that file with card(), then runs a search or a reader's calls and checks the
 * answers. Where the device writes back, the test reads the file again through cardLine(). The
 * card file holds key=value lines such as type, uid, atr, key and memory, and lines of the form
 * command=response that tell the card how to answer an APDU. Every test starts with no card file,
 * the device powered on and initialised, and any running search cancelled, and the file is removed
 * again afterwards.
 */
package com.fentavel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderManager;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.card.CardSlotNoEnum;
import com.fentavel.sdk.card.IDCard;
import com.fentavel.sdk.card.RfCard;
import com.fentavel.sdk.card.SLE4442Card;
import com.fentavel.sdk.listener.OnSearchCardListener;
import com.fentavel.sdk.util.StringUtils;
import com.ivsign.android.IDCReader.UserIDCardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's card reader jobs on the device stand-in (stubs/device/card.c), each with the card
 * it writes into the card file (epay.device.card).
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobTest {
    /**
     * The path comes from the system property epay.device.card and falls back to
     * target/device/card, so the build and the device have to agree on it.
     */
    private static final Path CARD = Paths.get(System.getProperty("epay.device.card", "target/device/card"));
    private CardReaderManager cards;

    @Before
    public void deviceOn() throws Exception {
        // The file is deleted before power-on, so no card from an earlier test lies on the reader
        // when the device starts.
        Files.deleteIfExists(CARD);
        Sys sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
        cards = DriverManager.getInstance().getCardReadManager();
        // a search an app screen left polling (no timeout) would take the card first
        cards.cancelSearchCard();
    }

    @After
    public void cardRemoved() throws Exception {
        Files.deleteIfExists(CARD);
    }

    /**
     * Joins the lines with newlines, adds one more at the end and writes them in US-ASCII. The
     * parent directory is created first because the default path may not exist yet.
     */
    private static void card(String... lines) throws Exception {
        Files.createDirectories(CARD.getParent());
        Files.write(CARD, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Reads the file afresh on each call, so it sees what the device wrote back. Appending "=" to
     * key keeps a key from matching a longer key with the same start. The first matching line
     * wins, and the method returns null when no line matches.
     */
    private static String cardLine(String key) throws Exception {
        for (String line : Files.readAllLines(CARD)) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static byte[] hex(String hex) {
        return StringUtils.convertHexToBytes(hex);
    }

    /** The card entity a search reports, or its error code. */
    private Object search(CardReaderTypeEnum readers, int timeout) throws Exception {
        // The search reports through the listener, so a latch of one holds the test until the
        // first card or error arrives, and the result is passed back through an AtomicReference.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        cards.searchCard(readers, timeout, new OnSearchCardListener() {
            @Override
            public void onCardInfo(CardInfoEntity cardInfoEntity) {
                result.set(cardInfoEntity);
                done.countDown();
            }

            @Override
            public void onNoCard(CardReaderTypeEnum cardReaderTypeEnum, boolean isTimeout) {
                // every pass reports the readers that found nothing
            }

            @Override
            public void onError(int errorCode) {
                result.set(errorCode);
                done.countDown();
            }
        });
        // If neither a card nor an error arrives within 10 seconds, the test fails here. Otherwise
        // the result is a CardInfoEntity after onCardInfo and an Integer error code after onError.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void icCardIsFoundResetAndAnswersApdus() throws Exception {
        card("type=IC", "atr=3B6800000073C84013009000", "00A404000E315041592E5359532E4444463031=6F1A840E315041592E5359532E44444630319000");
        assertEquals(CardReaderTypeEnum.IC_CARD, ((CardInfoEntity) search(CardReaderTypeEnum.MAG_IC_RF_CARD, 5000)).getCardExistslot());
        byte[] atr = new byte[300];
        int[] atrLen = new int[1];
        // atr has room for 300 bytes. The device writes the 12-byte ATR and sets atrLen[0] to 12,
        // so only that prefix is compared.
        assertEquals(0, cards.getICCard().icCardReset(CardSlotNoEnum.SDK_ICC_USERCARD, atr, atrLen));
        assertArrayEquals(hex("3B6800000073C84013009000"), Arrays.copyOf(atr, atrLen[0]));
        // A 32-byte buffer still holds the 12-byte ATR, so a reset into a smaller buffer has to
        // give the same bytes.
        byte[] shortAtr = new byte[32];
        assertEquals(0, cards.getICCard().icCardReset(CardSlotNoEnum.SDK_ICC_USERCARD, shortAtr, atrLen));
        assertArrayEquals(hex("3B6800000073C84013009000"), Arrays.copyOf(shortAtr, atrLen[0]));
        // The APDU is sent in lower-case hex while the card file lists it in upper case, so the
        // lookup has to ignore case to find the response.
        assertArrayEquals(hex("6F1A840E315041592E5359532E44444630319000"), cards.getICCard()
                .icExchangeAPDU(CardSlotNoEnum.SDK_ICC_USERCARD, hex("00a404000e315041592e5359532e4444463031")));
        // This command has no line in the card file. The test expects the two status bytes 6D00
        // back rather than null or an error code.
        assertArrayEquals(hex("6D00"), cards.getICCard().icExchangeAPDU(CardSlotNoEnum.SDK_ICC_USERCARD, hex("80CA9F1700")));
    }

    @Test
    public void noCardTimesTheSearchOut() throws Exception {
        // With no card file, a 300 ms search over the IC and RF readers ends through onError with
        // -1003. An IC reset without a card returns -1203.
        assertEquals(-1003, search(CardReaderTypeEnum.IC_RF_CARD, 300));
        assertEquals(-1203, cards.getICCard().icCardReset(CardSlotNoEnum.SDK_ICC_USERCARD));
    }

    @Test
    public void rfCpuCardIsFoundActivatedAndAnswersApdus() throws Exception {
        card("type=RFCPU", "uid=04A1B2C3", "atr=0575778002", "00B2010C00=70129F6C0200019000");
        CardInfoEntity found = (CardInfoEntity) search(CardReaderTypeEnum.RF_CARD, 5000);
        assertEquals(SdkData.RF_TYPE_A, found.getRfCardType());
        // Only the first four bytes are compared, as many as the uid line in the card file holds.
        assertArrayEquals(hex("04A1B2C3"), Arrays.copyOf(found.getRFuid(), 4));
        RfCard rf = cards.getRFCard();
        assertEquals(0, rf.rfReset());
        assertArrayEquals(hex("70129F6C0200019000"), rf.rfExchangeAPDU(hex("00B2010C00")));
    }

    @Test
    public void mifareBlocksNeedTheSectorKey() throws Exception {
        // 8 × 32 hex digits make eight blocks of 16 bytes, all of them zero.
        char[] zeros = new char[8 * 32];
        Arrays.fill(zeros, '0');
        card("type=MIFARE", "uid=1A2B3C4D", "key=FFFFFFFFFFFF", "memory=" + new String(zeros));
        RfCard rf = cards.getRFCard();
        rf.setCardType(true);
        byte[] type = new byte[1];
        assertEquals(0, rf.rfSearchCard((byte) 0x0B, type, new byte[300]));
        assertEquals(SdkData.RF_TYPE_M1, type[0]);
        byte[] block = new byte[16];
        // A wrong key fails with -1306. A read of the same block right after it also gets -1306,
        // since no key has been verified for that block.
        assertEquals(-1306, rf.m1VerifyKey((byte) 5, (byte) 0x60, hex("A0A1A2A3A4A5")));
        assertEquals(-1306, rf.m1ReadBlock((byte) 5, block));
        assertEquals(0, rf.m1VerifyKey((byte) 5, (byte) 0x60, hex("FFFFFFFFFFFF")));
        // 16 bytes, one whole block.
        byte[] data = hex("00000064FFFFFF9B0000006405FA05FA");
        assertEquals(0, rf.m1WirteBlock((byte) 5, data));
        assertEquals(0, rf.m1ReadBlock((byte) 5, block));
        assertArrayEquals(data, block);
        // Block 5 sits at hex digits 5 × 32 = 160 up to 192 of the memory line, which shows that
        // the write reached the card file.
        assertEquals("00000064FFFFFF9B0000006405FA05FA", cardLine("memory").substring(5 * 32, 6 * 32));
    }

    @Test
    public void sle4442WritesAfterVerifyAndWrongKeysLowerTheCounter() throws Exception {
        // 2 × 64 hex digits make 64 bytes of memory, each of them FF.
        char[] memory = new char[2 * 64];
        Arrays.fill(memory, 'F');
        card("type=SLE4442", "key=112233", "errors=3", "memory=" + new String(memory));
        SLE4442Card sle = cards.getSLE4442Card();
        assertEquals(0, sle.init());
        // A wrong key fails with -1205 and lowers the file's errors count from 3 to 2, while the
        // counter byte the SDK reads back is 0x03.
        assertEquals(-1205, sle.verifyKey(hex("000000")));
        byte[] counter = new byte[4];
        assertEquals(0, sle.readErrCountAndKey(counter));
        assertEquals(0x03, counter[0]);
        assertEquals("2", cardLine("errors"));

        // The correct key sets the count back to 3, and the write follows only after it.
        assertEquals(0, sle.verifyKey(hex("112233")));
        assertEquals("3", cardLine("errors"));
        assertEquals(0, sle.writeData((byte) 0x20, (byte) 4, hex("CAFE0102")));
        byte[] read = new byte[4];
        assertEquals(0, sle.readData((byte) 0x20, (byte) 4, read));
        assertArrayEquals(hex("CAFE0102"), read);
        // Offset 0x20 is byte 32, which starts at hex digit 0x40 = 64 of the memory line, and 4
        // bytes span 8 digits, up to 0x48.
        assertEquals("CAFE0102", cardLine("memory").substring(0x40, 0x48));
    }

    @Test
    public void idCardIsReadAndDecoded() throws Exception {
        // The fields are laid out at fixed widths of 15, 1, 2, 8, 35, 18, 15, 8 and 8 characters,
        // 110 in all.
        String text = pad("ZHANG SAN", 15) + "1" + "01" + "19900101" + pad("1 MAIN ROAD", 35)
                + "110101199001011234" + pad("CITY BUREAU", 15) + "20200101" + "20400101";
        // Padding to 128 characters and encoding in UTF-16LE gives 256 bytes.
        byte[] fields = pad(text, 128).getBytes(StandardCharsets.UTF_16LE);
        // The hex of those bytes follows a fixed header in the iddata line.
        String iddata = "AAAAAA96690110000090" + "0100" + "0000" + StringUtils.convertBytesToHex(fields);
        card("type=IDCARD", "uid=0102030405060708", "atr=5000000000", "iddata=" + iddata);
        IDCard id = cards.getIDCard();
        assertEquals(0, id.powerOn());
        assertEquals(0, id.reset());
        UserIDCardInfo info = id.getIDInfo();
        // The padding spaces have to be trimmed off the name, and the code "1" has to read as
        // "Male".
        assertEquals("ZHANG SAN", info.getName());
        assertEquals("Male", info.getSex());
        assertEquals("110101199001011234", info.getIdNumber());
        assertEquals("20400101", info.getValidTo());
        assertEquals(0, id.powerOff());
    }

    /**
     * Appends spaces until s is chars long; a longer s comes back whole and is never cut.
     */
    private static String pad(String s, int chars) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < chars) {
            b.append(' ');
        }
        return b.toString();
    }

    @Test
    public void externalReaderExchangesWithItsIcCard() throws Exception {
        // The response line is the eight data bytes followed by 9000.
        card("type=IC", "atr=3B0265FF", "0084000008=1122334455667788" + "9000");
        // The external reader's ICCard is a different class from the built-in one and is reached
        // through the external card manager, yet it answers from the same card file.
        com.fentavel.sdk.exteranl.ICCard icc = DriverManager.getInstance().getExternalCardManager().getICCCard();
        icc.setCardType(true);
        assertEquals(0, icc.getIcCardStatus((byte) 0));
        assertEquals(0, icc.icCardReset((byte) 0));
        assertArrayEquals(hex("11223344556677889000"), icc.icExchangeAPDU((byte) 0, hex("0084000008")));
        assertEquals(0, icc.icCardPowerDown((byte) 0));
        // After power-down, an exchange returns null instead of a response.
        assertNull(icc.icExchangeAPDU((byte) 0, hex("0084000008")));
    }
}

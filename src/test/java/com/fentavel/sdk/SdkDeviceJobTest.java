/*
 * Drives the built-in printer and a magnetic-card search on the device. Each test gets its own
 * paper path in a new temporary directory and passes it to the device through system properties
 * before power-on. The device writes printed text to paper + ".txt" and dot rows as a PBM image to
 * paper + ".pbm", and it reports no paper while the out file exists. A swipe is made by writing
 * three track lines to the swipe file while a search is running.
 */
package com.fentavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.listener.OnSearchCardListener;
import com.fentavel.sdk.print.PrnStrFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's public jobs on the device stand-in (stubs/device): the built-in printer, whose paper
 * is read back from the files epay.device.paper names, and the card search, fed through the swipe
 * file.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDeviceJobTest {
    /**
     * There is no default here, so epay.device.swipe has to be set before the class loads, or
     * Paths.get fails.
     */
    private static final Path SWIPE = Paths.get(System.getProperty("epay.device.swipe"));
    private Path paper;
    private Path paperOut;

    @Before
    public void deviceOn() throws Exception {
        paper = Files.createTempDirectory("paper").resolve("paper");
        paperOut = paper.resolveSibling("out");
        // These are set before power-on, so the device uses this test's paths and not those of an
        // earlier test.
        System.setProperty("epay.device.paper", paper.toString());
        System.setProperty("epay.device.paper.out", paperOut.toString());
        Files.deleteIfExists(SWIPE);
        Sys sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
        // a search an app screen left polling (no timeout) would take the swipe first
        DriverManager.getInstance().getCardReadManager().cancelSearchCard();
    }

    @After
    public void noCardLeft() throws Exception {
        Files.deleteIfExists(SWIPE);
        // Only the out-of-paper switch is cleared, since the next test's setup replaces the paper
        // path anyway.
        System.clearProperty("epay.device.paper.out");
    }

    /**
     * ISO-8859-1 maps each byte to one char, so binary dot data after the header cannot break the
     * decoding. The second header line holds width and height, so a line "W 48" gives 48 rows.
     */
    private int paperRows() throws Exception {
        String header = new String(Files.readAllBytes(Paths.get(paper + ".pbm")), StandardCharsets.ISO_8859_1);
        return Integer.parseInt(header.split("\n")[1].split(" ")[1]);
    }

    @Test
    public void printerPrintsAppendedTextAsRowsOfDots() throws Exception {
        Printer printer = DriverManager.getInstance().getPrinter();
        assertEquals(0, printer.getPrinterStatus());
        printer.setPrintAppendString("RECEIPT 42", new PrnStrFormat());
        assertEquals(0, printer.setPrintStart());
        // Any positive row count shows that the appended text reached the paper as dots.
        assertTrue(paperRows() > 0);
    }

    @Test
    public void printerPrintsAStringAndFeedsPaper() throws Exception {
        Printer printer = DriverManager.getInstance().getPrinter();
        assertEquals(0, printer.setPrintString("TOTAL 10.00".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0, printer.setPrintLine(2));
        // The two feed lines add two newlines after the one that ends the printed string.
        assertEquals("TOTAL 10.00\n\n\n", new String(Files.readAllBytes(Paths.get(paper + ".txt")), StandardCharsets.UTF_8));
        assertEquals(48, paperRows());
    }

    @Test
    public void printerOutOfPaperRefusesToPrint() throws Exception {
        // It is the file's existence, not its content, that tells the device the paper is out.
        Files.createFile(paperOut);
        Printer printer = DriverManager.getInstance().getPrinter();
        assertEquals(-1201, printer.getPrinterStatus());
        assertEquals(-1201, printer.setPrintString("X".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void cardSearchFindsASwipedCard() throws Exception {
        CountDownLatch found = new CountDownLatch(1);
        AtomicReference<CardInfoEntity> card = new AtomicReference<>();
        // The search starts before the swipe file exists, so it has to keep polling until the card
        // appears within its 10-second timeout.
        DriverManager.getInstance().getCardReadManager().searchCard(CardReaderTypeEnum.MAG_CARD, 10000,
                new OnSearchCardListener() {
                    @Override
                    public void onCardInfo(CardInfoEntity cardInfoEntity) {
                        card.set(cardInfoEntity);
                        found.countDown();
                    }

                    @Override
                    public void onNoCard(CardReaderTypeEnum cardReaderTypeEnum, boolean isTimeout) {
                        // every pass reports the readers that found nothing
                    }

                    @Override
                    public void onError(int errorCode) {
                        // An error also releases the latch but leaves card empty, so the check
                        // below fails on card.get() at once instead of waiting out the 15 seconds.
                        found.countDown();
                    }
                });
        Files.createDirectories(SWIPE.getParent());
        // There is one line per track. The second line is expected back as track 2, and its digits
        // before "=" as the card number.
        Files.write(SWIPE, "B6222000011112222^HOLDER^2912\n6222000011112222=2912\n6222000011112222\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(found.await(15, TimeUnit.SECONDS));
        assertEquals(CardReaderTypeEnum.MAG_CARD, card.get().getCardExistslot());
        CardInfoEntity tracks = DriverManager.getInstance().getCardReadManager().getMAGCard().getMagReadData();
        assertEquals("6222000011112222=2912", tracks.getTk2());
        assertEquals("6222000011112222", tracks.getCardNo());
    }
}

/*
 * Runs the app's screens against the POS device and checks what the device reports. Power, init
 * and the three lights come from the state file, read as properties. Card swipes are written to
 * the swipe file, which the app removes once it has read it. Each test launches the app, most of
 * them logging in first, then swipes a card and waits for the screen the swipe should lead to. The
 * tests also cover an unknown card, a swipe with missing tracks, the beep and a swipe from the
 * main menu.
 */
package com.vallanor.Backend.Hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The POS device jobs on the device stand-in (stubs/device, loaded as libSmartPosJni): start-up and the
 * lights, read back from the device's state file, and card swipes, written to its swipe file.
 */
public class DeviceJobTest extends EpayScreenTest {
    /**
     * Both paths come from system properties, so the test and the device use the same files.
     */
    private static final Path SWIPE = Paths.get(System.getProperty("epay.device.swipe"));
    private static final Path STATE = Paths.get(System.getProperty("epay.device.state"));

    @Before
    public void noCardInTheReader() throws Exception {
        // Removes any swipe left by an earlier test, so the reader starts empty.
        Files.deleteIfExists(SWIPE);
    }

    /** Swipes a card through the reader: its three tracks, as the card holds them. */
    private static void swipe(String track1, String track2, String track3) {
        try {
            Files.createDirectories(SWIPE.getParent());
            // The tracks are written to a .tmp file and moved in atomically, so the reader never
            // sees a half-written swipe.
            Path temp = SWIPE.resolveSibling(SWIPE.getFileName() + ".tmp");
            Files.write(temp, (track1 + "\n" + track2 + "\n" + track3 + "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(temp, SWIPE, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void swipe(String cardNumber) {
        // Track 2 is the number followed by =2912; tracks 1 and 3 are the bare number.
        swipe(cardNumber, cardNumber + "=2912", cardNumber);
    }

    /** What the device shows: power, init, each light and the reader. */
    private static Properties device() {
        Properties state = new Properties();
        // The state file is read fresh on each call, so the result reflects the device at that
        // moment; any read failure fails the test.
        try (Reader reader = new FileReader(STATE.toFile())) {
            state.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return state;
    }

    private static String lights() {
        Properties state = device();
        // Example when only green is on: "red=off yellow=off green=on".
        return "red=" + state.getProperty("led.red") + " yellow=" + state.getProperty("led.yellow")
                + " green=" + state.getProperty("led.green");
    }

    private void awaitMemberDetail() {
        // The member detail counts as shown once both the member id text and the edit panel exist.
        await(() -> activity.findViewById(R.id.memberIdTxt) != null && activity.findViewById(R.id.editMemberPanel) != null);
    }

    @Test
    public void startUpPowersTheDeviceOnAndShowsTheStandbyLight() {
        launch();
        // Start-up must have picked the Epay driver.
        assertTrue(AbstractPosDriver.getInstance() instanceof EpayPosDriver);
        assertEquals("on", device().getProperty("power"));
        assertEquals("yes", device().getProperty("init"));
        assertEquals("red=off yellow=off green=on", lights());
    }

    @Test
    public void swipeOnSearchMemberShowsTheMembersDetail() {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        swipe("CARD1001");
        awaitMemberDetail();
        assertEquals("CARD1001", text(R.id.memberIdTxt));
        assertEquals("0123456789", text(R.id.phoneNumberTxt));
        // The swipe file is gone, so the app read the swipe.
        assertFalse(Files.exists(SWIPE));
    }

    @Test
    public void swipeOnTheMainMenuShowsTheMembersDetail() {
        launchAndLogin("shop1", "pass123");
        // No section is opened first: a swipe from the main menu alone leads to the member detail.
        swipe("CARD1002");
        awaitMemberDetail();
        assertEquals("CARD1002", text(R.id.memberIdTxt));
        assertEquals("0198765432", text(R.id.phoneNumberTxt));
    }

    @Test
    public void swipeOnChangeMemberDetailFillsTheNewMemberId() {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        // The member is found by phone number and the edit panel opened; a swipe there fills the
        // new member id instead of opening a detail.
        type(R.id.searchMemberDetailTxt, "0123456789");
        click(R.id.searchMemberBtn);
        await(() -> activity.findViewById(R.id.editMemberPanel) != null);
        click(R.id.editMemberPanel);
        await(() -> activity.findViewById(R.id.newMemberIdTxt) != null);
        swipe("CARD2001");
        await(() -> text(R.id.newMemberIdTxt).equals("CARD2001"));
    }

    @Test
    public void unknownCardShowsTheErrorLightUntilOk() {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        // CARD9999 is not a known member. A dialog naming it comes up, and red is the only light
        // until OK is pressed, after which green returns.
        swipe("CARD9999");
        await(() -> dialogTexts().contains("CARD9999"));
        assertEquals("red=on yellow=off green=off", lights());
        dialog().findViewById(R.id.popupDialogOkBtn).performClick();
        idle();
        assertEquals("red=off yellow=off green=on", lights());
    }

    /** The swipe beeps: BeepManager's player was started on the app's R.raw.beep (res/raw/beep.wav). */
    @Test
    public void swipeBeepsWithTheAppsBeepSound() throws Exception {
        // The app's beep, read from the source tree; a played media source must match it byte for
        // byte.
        byte[] beepWav = Files.readAllBytes(Paths.get("src/main/res/raw/beep.wav"));
        // A source names the media it reads: "beep.wav" when the descriptor holds the app's beep at that offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // Reads exactly the beep's length from the descriptor at its offset; any other content
            // there gets the fd@offset name and does not match.
            ByteBuffer media = ByteBuffer.allocate(beepWav.length);
            try {
                new FileInputStream(fd).getChannel().read(media, offset);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return Arrays.equals(media.array(), beepWav) ? "beep.wav" : fd + "@" + offset;
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);

        swipe("CARD1001");
        awaitMemberDetail();
        // Exactly one player was created, on the beep, and it was started.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource("beep.wav"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void swipeMissingATrackIsDroppedAndTheNextSwipeIsRead() {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        // Tracks 2 and 3 are empty: the app takes the file away but fills nothing in.
        swipe("CARD1001", "", "");
        await(() -> !Files.exists(SWIPE));
        // Idling after the file is gone lets any screen update from the dropped swipe run before
        // the field is checked.
        idle();
        assertEquals("", text(R.id.searchMemberDetailTxt));
        swipe("CARD1001");
        awaitMemberDetail();
        assertEquals("CARD1001", text(R.id.memberIdTxt));
    }
}

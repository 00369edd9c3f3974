/*
 * Each test logs in, points the camera shadows at a code, presses a scan button and checks which
 * scanner activity the app asks to start for a result. The scan helper then builds that activity
 * by hand with the same intent, waits until it finishes with the code in "scanData", and hands the
 * result back to the main activity, which was paused and stopped meanwhile. Before each test the
 * camera managers and the beeper are cleared, and media sources opened from file descriptors get
 * an identity built from their bytes, so the beep's source can be compared with the raw beep
 * resource. The tests end on the screen opened for the scanned member.
 */
package com.vallanor.Gui.MainServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.vallanor.Backend.Hardware.BeepManager;
import com.vallanor.Backend.Hardware.StandInCamera;
import com.vallanor.EpayScreenTest;
import com.vallanor.Gui.Common.NewQrScanner.NewCameraActivity;
import com.vallanor.Gui.Common.QrScanner.QrScanningActivity;
import com.vallanor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * QR codes scanned with the device's camera (the stand-in camera held up to a code) from the screens' scan buttons:
 * the camera2 scanner where the camera offers more than legacy camera2 support, else the old-camera scanner.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StandInCamera.Device.class, StandInCamera.CaptureSession.class, StandInCamera.Reader.class, StandInCamera.OldCamera.class,
        StandInCamera.YuvEncoder.class})
public class QrScanJobTest extends EpayScreenTest {
    // Kept in a field so the await lambda can read the scanner built inside scan.
    private Activity _scanner;

    /** The camera singletons and the beeper outlive a test's app: each test starts with new ones. */
    @Before
    public void freshCamera() throws Exception {
        for (Class<?> type : new Class<?>[] {com.vallanor.Backend.Hardware.Camera2.CameraManager.class,
                com.vallanor.Backend.Hardware.Camera.CameraManager.class, BeepManager.class}) {
            Field instance = type.getDeclaredField("_instance");
            instance.setAccessible(true);
            // The fields are static, so the receiver is null; clearing them keeps a previous
            // test's objects out of this one.
            instance.set(null, null);
        }
    }

    /** Media sources opened from file descriptors are told apart by their content, so the beep is known by its sound. */
    @Before
    public void sourcesByContent() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                FileChannel channel = new FileInputStream(fd).getChannel();
                // Reads from the offset to the end of the file, so a descriptor for the beep
                // yields the beep's bytes.
                ByteBuffer content = ByteBuffer.allocate((int) (channel.size() - offset));
                channel.read(content, offset);
                // Equal bytes give the same string, so two descriptors of the same sound compare
                // equal.
                return "content " + Arrays.hashCode(content.array());
            } catch (IOException e) {
                // If the file cannot be read, the source is told apart by descriptor and offset
                // instead.
                return fd + " " + offset;
            }
        });
    }

    /**
     * Presses the scan button; the scanner the app opens looks at the code until it finishes, and its result goes
     * back to the screen that asked for it.
     */
    private void scan(int scanButton, String code, boolean camera2Level, Class<? extends Activity> expectedScanner) {
        // true gives the camera2 support above legacy, for which the app opens NewCameraActivity;
        // false leads to QrScanningActivity.
        StandInCamera.pointAt(code, camera2Level);
        click(scanButton);
        // The click must have started the scanner for a result; this takes that request off the
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedScanner.getName(), request.intent.getComponent().getClassName());
        // The main activity is put in the background, as when the scanner covers it.
        controller.pause().stop();
        // setup takes the scanner through create, start and resume with the app's own intent.
        ActivityController<? extends Activity> scanning = Robolectric.buildActivity(expectedScanner, request.intent).setup();
        _scanner = scanning.get();
        StandInCamera.showPreview(_scanner);
        // The scanner finishes once it has read the code.
        await(() -> _scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(_scanner).getResultCode());
        assertEquals(code, shadowOf(_scanner).getResultIntent().getStringExtra("scanData"));
        scanning.pause().stop().destroy();
        // Delivers the scanner's result to the main activity for the same request intent.
        shadowOf(activity).receiveResult(request.intent, shadowOf(_scanner).getResultCode(), shadowOf(_scanner).getResultIntent());
        // Brings the main activity back to the foreground so it can act on the result.
        controller.restart().resume();
        idle();
    }

    private void awaitReloadOf(String phone) {
        await(() -> activity.findViewById(R.id.memberCreditTxt) != null);
        // The phone shows which member the scanned code resolved to.
        assertEquals(phone, text(R.id.phoneNumberTxt));
    }

    @Test
    public void mainMenuScanWithTheCamera2ScannerOpensTheMembersReload() {
        launchAndLogin("shop1", "pass123");
        scan(R.id.qrScanBtn, "CARD1001", true, NewCameraActivity.class);
        awaitReloadOf("0123456789");
    }

    @Test
    public void mainMenuScanWithTheOldCameraScannerOpensTheMembersReload() {
        launchAndLogin("shop1", "pass123");
        scan(R.id.qrScanBtn, "M1002", false, QrScanningActivity.class);
        awaitReloadOf("0198765432");
    }

    @Test
    public void searchMemberScanBeepsAndShowsTheMember() throws Exception {
        launchAndLogin("shop1", "pass123");
        click(R.id.searchMemberSection);
        scan(R.id.qrScanBtn, "CARD1002", true, NewCameraActivity.class);
        Field player = BeepManager.class.getDeclaredField("_mediaPlayer");
        player.setAccessible(true);
        // Reads the beeper's private player to inspect its shadow.
        ShadowMediaPlayer beep = shadowOf((MediaPlayer) player.get(BeepManager.getInstance()));
        android.content.res.AssetFileDescriptor raw = activity.getResources().openRawResourceFd(R.raw.beep);
        // Both sides go through the same descriptor transform, so they match only if the player
        // was loaded with the beep sound.
        assertEquals(DataSource.toDataSource(raw.getFileDescriptor(), raw.getStartOffset(), raw.getLength()), beep.getDataSource());
        // STARTED shows the beep was played, not only loaded.
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
        await(() -> activity.findViewById(R.id.memberIdTxt) != null);
        assertEquals("CARD1002", text(R.id.memberIdTxt));
    }
}

/*
 * Drives the fingerprint module through FingerprintManager against a sensor read from a file. Each
 * test starts with the file removed, the module open, a timeout of 3 set and every template
 * removed. All callbacks are turned into strings in a queue, which next() reads in order, and any
 * image or feature bytes are kept in bytes. Teardown lifts the finger and closes the module.
 */
package com.fentavel.sdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Sys;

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
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The fingerprint module's jobs on the device stand-in (stubs/device/finger.c): a finger lies on
 * the sensor while the finger file exists, and its contents tell one finger from another.
 * Status bytes of the stand-in: 2 no finger, 8 no match, 9 not found, 10 enrolment failed.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintJobTest {
    /**
     * The path comes from epay.device.finger, otherwise target/device/finger.
     */
    private static final Path FINGER = Paths.get(System.getProperty("epay.device.finger", "target/device/finger"));
    /**
     * Callbacks arrive apart from the calls that start them, so they go through a blocking queue
     * the test waits on.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Holds only the bytes of the latest image or feature callback.
     */
    private final AtomicReference<byte[]> bytes = new AtomicReference<>();
    private FingerprintManager manager;

    @Before
    public void moduleOpen() throws Exception {
        Files.deleteIfExists(FINGER);
        Sys sys = DriverManager.getInstance().getBaseSysDevice();
        assertEquals(0, sys.sysPowerOn());
        assertEquals(0, sys.sdkInit());
        manager = DriverManager.getInstance().getFingerprintManager();
        assertTrue(manager.init());
        manager.setTimeout(3);
        // Clears every slot, so counts and lists start from zero.
        assertEquals(0, manager.removeAll());
        manager.addFignerprintListener(new FingerprintListener() {
            @Override
            public void onEnrollmentProgress(int fingerId, int chances, int error) {
                events.add("enrol " + fingerId + " " + chances + " " + error);
            }

            @Override
            public void onAuthenticationSucceeded(int fingerId, int score) {
                events.add("match " + fingerId + " " + score);
            }

            @Override
            public void onAuthenticationFailed(int error) {
                events.add("failed " + error);
            }

            @Override
            public void onGetImageComplete(int error, byte[] imgs) {
                bytes.set(imgs);
                events.add("image " + error);
            }

            @Override
            public void onGetImageFeature(int error, byte[] feature) {
                bytes.set(feature);
                events.add("feature " + error);
            }

            @Override
            public void onGetImageISOFeature(int error, byte[] feature) {
                bytes.set(feature);
                events.add("iso feature " + error);
            }
        });
    }

    @After
    public void fingerLifted() throws Exception {
        Files.deleteIfExists(FINGER);
        manager.removeFignerprintListener(null);
        manager.close();
    }

    private void putFinger(String which) throws Exception {
        Files.createDirectories(FINGER.getParent());
        // Writing the file puts the finger down, and writing new text swaps the finger without
        // lifting it.
        Files.write(FINGER, which.getBytes(StandardCharsets.UTF_8));
    }

    private String next() throws Exception {
        // Waits at most 10 seconds. A missing callback fails the test with "no callback" instead
        // of blocking.
        String event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    /**
     * Enrolment with 3 presses reports its remaining chances as 2, 1 and then 0, each with error
     * 0, after which the slot holds the finger.
     */
    private void enrol(int slot, String which) throws Exception {
        putFinger(which);
        manager.enrollment(slot, 3);
        assertEquals("enrol " + slot + " 2 0", next());
        assertEquals("enrol " + slot + " 1 0", next());
        assertEquals("enrol " + slot + " 0 0", next());
    }

    @Test
    public void enrolmentStoresTheFingerInItsSlot() throws Exception {
        enrol(5, "left thumb");
        Result count = manager.getEnrolledCount();
        assertEquals(0, count.error);
        assertEquals(1, count.arg1);
        assertEquals(Collections.singletonList(5), manager.getEnrolledFingerprints().list);
    }

    @Test
    public void enrolmentRefusesAnotherFingerHalfway() throws Exception {
        putFinger("left thumb");
        // The same enrolment is driven one press at a time. The first press counts, then a press
        // with another finger fails with error 10 and 1 chance left, and nothing is stored.
        manager.enrollment(2, 1, 3);
        assertEquals("enrol 2 2 0", next());
        putFinger("right thumb");
        manager.enrollment(2, 2, 3);
        assertEquals("enrol 2 1 10", next());
        assertEquals(0, manager.getEnrolledCount().arg1);
    }

    @Test
    public void verifyMatchesTheEnrolledFingerOnly() throws Exception {
        enrol(3, "left thumb");
        manager.authenticate(3, 3);
        // Verifying against slot 3 reports that slot with a score of 256.
        assertEquals("match 3 256", next());
        putFinger("left index");
        manager.authenticate(3, 3);
        assertEquals("failed 8", next());
    }

    @Test
    public void identifyFindsTheSlotOfTheFinger() throws Exception {
        enrol(1, "left thumb");
        enrol(2, "left index");
        putFinger("left thumb");
        // With no slot given, the module searches them all and reports slot 1, where this finger
        // was enrolled.
        manager.authenticate(3);
        assertEquals("match 1 256", next());
        putFinger("right index");
        manager.authenticate(3);
        assertEquals("failed 9", next());
    }

    @Test
    public void deleteRemovesTheTemplateFromTheCount() throws Exception {
        enrol(4, "left thumb");
        enrol(7, "left index");
        assertEquals(2, manager.getEnrolledCount().arg1);
        assertEquals(0, manager.remove(4));
        assertEquals(1, manager.getEnrolledCount().arg1);
        assertEquals(Collections.singletonList(7), manager.getEnrolledFingerprints().list);
        // A second removal of the same slot returns 12, not 0.
        assertEquals(12, manager.remove(4));
    }

    @Test
    public void noFingerBeforeTheTimeoutFailsTheJob() throws Exception {
        long start = System.nanoTime();
        // No finger is placed, so the job fails with 2 only after waiting. At least 900 ms have to
        // pass, so the wait cannot be skipped.
        manager.authenticate(1);
        assertEquals("failed 2", next());
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(900));
    }

    @Test
    public void capturedFeatureMatchesItsFingerAndFindsItsSlot() throws Exception {
        enrol(7, "left thumb");
        manager.captureAndGetFeature();
        assertEquals("feature 0", next());
        byte[] feature = bytes.get();
        manager.verifyWithFeature(feature);
        // verifyWithFeature reports slot -1, while identifyWithFeature reports slot 7, where the
        // finger was enrolled.
        assertEquals("match -1 256", next());
        manager.identifyWithFeature(feature);
        assertEquals("match 7 256", next());
        // Another finger on the sensor no longer matches the captured feature.
        putFinger("left index");
        manager.verifyWithFeature(feature);
        assertEquals("failed 8", next());
    }

    @Test
    public void captureHandsOnTheWholeImage() throws Exception {
        putFinger("left thumb");
        manager.capture();
        assertEquals("image 0", next());
        // The image is 256 × 360 = 92,160 bytes.
        assertEquals(256 * 360, bytes.get().length);
        byte[] first = bytes.get();
        putFinger("left index");
        manager.capture();
        assertEquals("image 0", next());
        // Different fingers have to give different images.
        assertFalse(Arrays.equals(first, bytes.get()));
    }
}

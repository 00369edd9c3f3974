/*
 * Checks offline PIN entry. inputOfflinePin on the manager starts the PIN screen, and the test
 * builds that screen from the recorded intent and presses keys on it through onKey. The listener
 * passed in copies the outcome into the answer or error holder. Each test reads the holder after
 * pressing confirm or cancel and expects the screen to be finishing.
 */
package com.fentavel.sdk.pin.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Offline PIN entry: PinPadManager opens the PIN screen, the keys typed there come back to the
 * caller as digits.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadPasswordActivityTest {
    /**
     * One-slot holders the anonymous listener writes into; answer stays null and error stays 0
     * until a callback comes.
     */
    private final byte[][] answer = new byte[1][];
    private final int[] error = {0};

    private PinPadPasswordActivity open(boolean bypass) {
        Application app = RuntimeEnvironment.getApplication();
        PinPadManager.getInstance(null).inputOfflinePin(app, (byte) 4, (byte) 6, 30, bypass,
                new PinPadManager.OnPinPadInputListener() {
                    @Override
                    public void onSuccess(byte[] pin) {
                        answer[0] = pin;
                    }

                    @Override
                    public void onError(int code) {
                        error[0] = code;
                    }
                });
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent must name the PIN screen before it is built.
        assertEquals(PinPadPasswordActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not create the activity itself, so it is built from the intent and run
        // through its lifecycle with setup.
        ActivityController<PinPadPasswordActivity> controller =
                Robolectric.buildActivity(PinPadPasswordActivity.class, started).setup();
        return controller.get();
    }

    @Test
    public void enteredDigitsComeBackOnConfirm() {
        PinPadPasswordActivity screen = open(false);
        // key indices 0, 1, 2, 9 of the offline layout are the digits 1, 2, 3 and 0
        for (int key : new int[]{0, 1, 2, 9}) {
            screen.onKey(key);
        }
        // Key 11 confirms.
        screen.onKey(11);
        // The digits come back as ASCII characters followed by a trailing zero byte.
        assertArrayEquals(new byte[]{'1', '2', '3', '0', 0}, answer[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShortPinIsNotAcceptedAndCancelReportsAnError() {
        PinPadPasswordActivity screen = open(false);
        screen.onKey(0);
        // Confirming after a single digit gives no answer, and the screen still takes keys, as the
        // cancel below shows.
        screen.onKey(11);
        assertNull(answer[0]);
        // Key 10 cancels, which reports ERROR_CANCEL and finishes the screen.
        screen.onKey(10);
        assertEquals(PinPadPasswordActivity.ERROR_CANCEL, error[0]);
        assertTrue(screen.isFinishing());
    }
}

/*
 * Checks that the barcode decoder's licence gates refuse when no licence exists. It covers the
 * activation flag and decode, the expiry check against the date kept in shared preferences, and
 * activation against the licence server. The server is fetched once for the whole class, and its
 * request log keeps growing across tests, so the activation test counts only the requests made
 * after it starts.
 */
package com.symefen.codelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.symefen.codelib.activation.LicenseActivator;
import com.symefen.codelib.alert.LicenseChecker;
import com.symefen.codelib.alert.LicenseManager;
import com.symefen.codelib.decoder.BarcodeDecoder;
import com.symefen.codelib.decoder.CodeUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import licencestub.LicenceServer;

/**
 * The decoder's licence, activation and expiry checks on the decoder library's stand-in (no
 * licence) and the licence server's stand-in (refuses everything): each refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    /**
     * Shared by every test; its request log is never cleared here.
     */
    private static LicenceServer server;

    @BeforeClass
    public static void licenceServer() throws Exception {
        server = LicenceServer.shared();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDecoderRefusesToRunUnlicensed() {
        CodeUtils codeUtils = new CodeUtils(context);
        assertFalse(codeUtils.isBarcodeActivated());
        Bundle frame = new Bundle();
        frame.putInt("width", 4);
        frame.putInt("height", 4);
        // A 4x4 frame carries 16 bytes, one per pixel; decoding it is refused because nothing is
        // activated.
        frame.putByteArray("data", new byte[16]);
        assertFalse(BarcodeDecoder.getInstance(context).decode(frame));
        assertFalse(LicenseManager.getInstance(context).checkActive(context));
    }

    @Test
    public void theExpiryCheckRefusesOnceTheDaysHavePassed() throws Exception {
        // The stored date is 10 days back, at 86400000 ms a day, with 5 days remaining, so the
        // period has run out.
        context.getSharedPreferences("database", 0).edit()
                .putLong("date", System.currentTimeMillis() - 10L * 86400000L).putInt("remain", 5).commit();
        assertFalse(new LicenseChecker(context).checkExpiry(context));
        // A refused expiry check resets the stored date to 0 and writes "expired" at the start of
        // .update.dat.
        assertEquals(0L, context.getSharedPreferences("database", 0).getLong("date", -1));
        byte[] flag = new byte[7];
        try (FileInputStream in = context.openFileInput(".update.dat")) {
            assertEquals(7, in.read(flag));
        }
        assertEquals("expired", new String(flag, "US-ASCII"));
    }

    @Test
    public void theLicenceServerRefusesActivation() throws Exception {
        List<Integer> results = new ArrayList<>();
        // Collects the result extra of every "com.symefen.update" broadcast, or -1 when the extra
        // is missing.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent.getIntExtra("result", -1));
            }
        }, new IntentFilter("com.symefen.update"));
        // Requests logged by earlier tests are skipped.
        int before = server.requests().size();
        new LicenseActivator(context).startActivation();
        long end = System.currentTimeMillis() + 20000;
        // Activation answers asynchronously. The main looper is idled every 50 ms so broadcasts
        // are delivered, until result 25 arrives or 20 seconds pass.
        while (!results.contains(25) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(results.contains(25));
        List<String> requests = server.requests().subList(before, server.requests().size());
        // Five attempts, each a POST to /auth/connect, and no other request.
        assertEquals(5, requests.size());
        assertTrue(requests.stream().allMatch(r -> r.equals("POST /auth/connect")));
        // login refused every time (2), never a success (1)
        assertFalse(results.contains(1));
        assertTrue(results.contains(2));
        // The refused activation leaves the decoder unactivated.
        assertFalse(new CodeUtils(context).isBarcodeActivated());
    }
}

/*
 * Checks that activating the barcode decoder for app id app1 on device device1 is refused. The
 * listener only records each callback as text, and the assertions run straight after activeBarcode
 * returns, so the callbacks must have arrived by then.
 */
package com.zalbevan.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import licencestub.LicenceServer;

/** activeBarcode on the stand-ins: the activation server refuses and the decoder stays off. */
@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {
    @Test
    public void activationIsRefused() throws Exception {
        LicenceServer server = LicenceServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        SDKUtils.getInstance(context, "app1").setDeviceId("device1").activeBarcode(new OnActivateListener() {
            @Override
            public void onActivateState(boolean activateState) {
                events.add("state " + activateState);
            }

            @Override
            public void onActivateResult(int result, String desc) {
                events.add("result " + result + " " + desc);
            }

            @Override
            public void onActivateProcess(String info) {
                events.add("process " + info);
            }
        });
        // Order matters: the result callback must come before the state callback, and any
        // onActivateProcess call would add an entry and fail the test.
        assertEquals(List.of("result 2 This id has no count", "state false"), events);
        // The request must carry appId and deviceId exactly as set above.
        assertTrue(server.requests().contains("GET /pay/tms/qrscan/validate.json?appId=app1&deviceId=device1"));
    }
}

/*
 * Checks that pressing the emergency button in a logged-in shop session moves the main screen to
 * the external-service menu. It also checks that the external-mode flag is set in Config and that
 * the test server records one emergency under the shop's name.
 */
package com.vallanor.Gui.MainAppGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.EpayScreenTest;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.R;

import org.json.JSONArray;
import org.junit.Test;

public class EmergencyJobTest extends EpayScreenTest {
    @Test
    public void emergencyButtonSwitchesToExternalModeAndNotifiesTheServer() throws Exception {
        launchAndLogin("shop1", "pass123");
        click(R.id.emergencyBtn);

        await(() -> MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE.equals(page()));
        assertTrue(Config.getInstance().getBooleanValue(ConfigEnum.USER_IN_EXTERNAL_MODE));
        JSONArray emergencies;
        synchronized (server) {
            // This is read under the server lock, and exactly one entry shows that the button sent
            // a single notice.
            emergencies = server.state().getJSONArray("emergencies");
        }
        assertEquals(1, emergencies.length());
        assertEquals("Sunrise Corner", emergencies.getJSONObject(0).getString("name"));
    }

    private FragmentEnum page() {
        // The page is the enum of whichever fragment sits in mainViewLayout, and the cast requires
        // that fragment to implement IFragment.
        return ((IFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainViewLayout)).getEnumProperty();
    }
}

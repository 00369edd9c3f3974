/*
 * Checks which screen the splash opens, depending on whether a token is cached. splashOpens
 * asserts that nothing starts at once, runs 1.5 seconds of main looper time, and then expects the
 * splash to finish and return the intent it started.
 */
package com.vallanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ssm.mvp.util.CacheStore;

import com.vallanor.SocialScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class WelComeActivityTest extends SocialScreenTest {
    private Intent splashOpens() {
        WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The choice waits for the splash's delay, not for setup.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutACachedTokenTheSplashOpensTheLoginScreen() {
        assertEquals(AdminLoginActivity.class.getName(), splashOpens().getComponent().getClassName());
    }

    @Test
    public void withACachedTokenTheSplashOpensTheMenu() {
        // A token put straight into the cache, with no login before it, is enough for the splash
        // to choose the menu.
        CacheStore.putString(RuntimeEnvironment.getApplication(), "app_user_token", "token-1");
        assertEquals(MenuActivity.class.getName(), splashOpens().getComponent().getClassName());
    }
}

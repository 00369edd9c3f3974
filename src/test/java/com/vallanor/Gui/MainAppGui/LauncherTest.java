/*
 * Launches the app without logging in and checks the login page: the application is
 * MainApplication, the username and password fields are visible, the login button is shown and the
 * version label contains 1.0.26.
 */
package com.vallanor.Gui.MainAppGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.EpayScreenTest;
import com.vallanor.R;

import org.junit.Test;

public class LauncherTest extends EpayScreenTest {
    @Test
    public void launcherStartsOnTheLoginPage() {
        launch();

        assertTrue(activity.getApplication() instanceof MainApplication);
        EditText username = activity.findViewById(R.id.usernameTxt);
        EditText password = activity.findViewById(R.id.passwordTxt);
        Button login = activity.findViewById(R.id.loginBtn);
        TextView version = activity.findViewById(R.id.tvAppVersion);
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        // Unlike getVisibility, isShown also requires every ancestor of the button to be visible.
        assertTrue(login.isShown());
        assertTrue(version.getText().toString().contains("1.0.26"));
    }
}

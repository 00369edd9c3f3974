package com.vallanor;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.Gui.MainAppGui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import epaystub.EpayServer;

/**
 * Runs the epay app's own screens under Robolectric against the server stand-in, which starts once per
 * sandbox (robolectric.properties gives every test the same one) and is reset to its seed before each test. The app's singletons are dropped after each test, so
 * every test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public abstract class EpayScreenTest {
    protected static final EpayServer server = startServer();
    private static final String[] SINGLETONS = {
            "com.vallanor.Backend.Config.Config", "com.vallanor.Backend.Api.ApiServerEngine",
            "com.vallanor.Backend.Api.ApiObservable", "com.vallanor.Gui.Common.GuiObservable",
            "com.vallanor.Backend.Hardware.HardwareObservable", "com.vallanor.Backend.Hardware.AbstractPosDriver",
            "com.vallanor.Backend.Hardware.AbstractCardReader", "com.vallanor.Backend.Hardware.AbstractPrinter",
            "com.vallanor.Backend.Hardware.BeepManager",
            "com.vallanor.Backend.Logic.Service.ServiceCategoryEngine", "com.vallanor.Backend.Logic.ImageAcquisitionEngine",
            "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.messaging.FirebaseMessaging"};
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static EpayServer startServer() {
        try {
            EpayServer started = new EpayServer(EpayServer.defaultSeedDir());
            started.start(0, 0);
            return started;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Resets the server and points the app at it: the properties are global to the JVM, read on each call. */
    @Before
    public void resetServer() throws Exception {
        server.reset();
        System.setProperty("epay.api.url", server.shopUrl());
        System.setProperty("epay.external.url", server.externalUrl());
        System.setProperty("firebase.database.url", server.shopUrl() + "/firebase/db");
        System.setProperty("firebase.messaging.url", server.shopUrl() + "/firebase/messages");
        System.setProperty("epay.image.url", server.externalUrl() + "/");
    }

    /** The card reader's beep (BeepManager, R.raw.beep) needs a media source under Robolectric's MediaPlayer. */
    @Before
    public void mediaForTheBeep() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void closeApp() throws Exception {
        // Calls still in flight would land in the next test's app: wait until the server has been quiet a while.
        int quiet = 0;
        for (int seen = -1, i = 0; quiet < 4 && i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            int now = server.log().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches the app and logs in through the login page; ends on the setting page. */
    protected MainActivity launchAndLogin(String username, String password) {
        launch();
        type(R.id.usernameTxt, username);
        type(R.id.passwordTxt, password);
        click(R.id.loginBtn);
        await(() -> activity.findViewById(R.id.shopNameTxt) != null && text(R.id.shopNameTxt).length() > 0);
        return activity;
    }

    protected void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds; the app's network calls run on their own threads. */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out; the screen shows: " + texts(activity.getWindow().getDecorView()) + dialogTexts());
    }

    protected <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(id) + " on the screen");
        }
        return view;
    }

    protected void type(int id, String text) {
        EditText field = view(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog on top, or "" when none shows. */
    protected String dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append(" | ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}

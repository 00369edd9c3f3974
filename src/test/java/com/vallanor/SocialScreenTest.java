package com.vallanor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ssm.mvp.util.CacheStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import socialstub.SocialServer;

/**
 * Runs the second program's own screens (the social app: WelComeActivity, AdminLogin, Menu, ...) under
 * Robolectric against its server stand-in (stubs/social-server), which starts once per test JVM and is reset to
 * its seed before each test. The app cache ("app_cache": token, user_mobile, user_id) is cleared before each test
 * and the program's singletons are dropped after it, so every test starts as a fresh install.
 *
 * Robolectric starts no activity by itself: {@link #awaitScreen(Class)} waits until the current screen (or the
 * application) has started the named activity and builds it from that intent, which then becomes {@link #activity}.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public abstract class SocialScreenTest {
    protected static final SocialServer server = startServer();
    /** Classes whose static fields of their own type are dropped after each test. */
    private static final String[] SINGLETONS = {
            "com.ssm.mvp.app.MvpApplication", "lib.core.storage.PrefsUtil", "lib.common.image.manager.ImageLoadManager",
            "common.util.crash.CrashHandler", "org.greenrobot.eventbus.EventBus",
            "com.vallanor.Gui.MainAppGui.MainApplication",
            "com.vallanor.Backend.Config.Config", "com.vallanor.Backend.Api.ApiServerEngine",
            "com.vallanor.Backend.Api.ApiObservable", "com.vallanor.Gui.Common.GuiObservable"};
    /** Other static fields holding objects of a finished test: class#field. */
    private static final String[] STATICS = {"core.app.mvp.http.ApiClient#_mainHandler", "com.ssm.mvp.app.MvpApplication#appContext"};

    /** The screen on top. */
    protected Activity activity;
    private final List<ActivityController<? extends Activity>> _controllers = new ArrayList<>();
    /** Started intents already turned into screens (or skipped). */
    private final List<Intent> _seen = new ArrayList<>();

    private static SocialServer startServer() {
        try {
            SocialServer started = new SocialServer(SocialServer.defaultSeedDir());
            started.start(0);
            return started;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        System.setProperty("social.api.url", server.url());
        System.setProperty("social.pages.url", server.url() + "/pages");
        app().getSharedPreferences(CacheStore.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        ShadowToast.reset();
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
        for (int i = _controllers.size() - 1; i >= 0; i--) {
            try {
                _controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already finished and destroyed by the app itself.
            }
        }
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                type = Class.forName(name, false, SocialScreenTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String entry : STATICS) {
            Field field = Class.forName(entry.substring(0, entry.indexOf('#'))).getDeclaredField(entry.substring(entry.indexOf('#') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // ----- the app cache -----

    /** A value of the app cache ("app_cache"), "" when missing. */
    protected static String cache(String key) {
        return CacheStore.getString(app(), key);
    }

    /**
     * Signs the seed user in over the API (no screens) and caches the token, mobile and user id as the login
     * screen does, so a test can open MenuActivity (or any screen) signed in. Returns the user id.
     */
    protected static int signIn(String mobile, String password) {
        try {
            JSONObject answer = call("/api/login", new JSONObject().put("type", 1).put("mobile", mobile).put("password", password).put("wx_id", ""), "");
            if (answer.getInt("code") != 200) {
                fail("Login of " + mobile + " refused: " + answer.optString("msg"));
            }
            JSONObject data = answer.getJSONObject("data");
            CacheStore.putString(app(), "app_user_token", data.getString("token"));
            CacheStore.putString(app(), "user_mobile", mobile);
            CacheStore.putInt(app(), "user_id", data.getInt("user_id"));
            return data.getInt("user_id");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a call to the stand-in as the app does (token "" for none); the answer's envelope. */
    protected static JSONObject call(String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (!token.isEmpty()) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    /** The user record of the server's state with the mobile (password, nickname, like, ...), or null. */
    protected static JSONObject user(String mobile) throws Exception {
        synchronized (server) {
            return server.find("users", "mobile", mobile);
        }
    }

    /** The last SMS code the stand-in sent to the mobile for the scene; fails when none was sent. */
    protected String smsCode(String mobile, String scene) {
        String[] code = new String[1];
        await(() -> (code[0] = server.smsCode(mobile, scene)) != null);
        return code[0];
    }

    // ----- screens -----

    /** Builds, creates and shows the activity; it becomes the current screen. */
    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        _controllers.add(controller);
        activity = controller.get();
        idle();
        return type.cast(activity);
    }

    /**
     * Waits until a screen (the current one, an earlier one or the application) starts the activity, then opens
     * it from that intent. Intents for other activities are skipped.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T awaitScreen(Class<T> type) {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = startedIntent(type)) != null);
        return launch(type, found[0]);
    }

    /** True once some screen has started the activity (without opening it). */
    protected boolean started(Class<? extends Activity> type) {
        for (Intent intent : startedIntents()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    private Intent startedIntent(Class<? extends Activity> type) {
        for (Intent intent : startedIntents()) {
            if (!_seen.contains(intent) && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                _seen.add(intent);
                return intent;
            }
        }
        return null;
    }

    private final List<Intent> _started = new ArrayList<>();

    /** Every intent any screen or the application started so far, oldest first. */
    private List<Intent> startedIntents() {
        for (ActivityController<? extends Activity> controller : _controllers) {
            Intent intent;
            while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                _started.add(intent);
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            _started.add(intent);
        }
        return _started;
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
        fail("Timed out; the screen " + (activity == null ? "-" : activity.getClass().getSimpleName()) + " shows: "
                + (activity == null ? "" : texts(activity.getWindow().getDecorView())) + " dialog: " + dialogTexts()
                + " toast: " + toast() + " server: " + server.log());
    }

    protected <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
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

    /** The text of the latest toast, "" when none. */
    protected static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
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

    /** Waits for a dialog showing the text and returns all its texts. */
    protected String awaitDialog(String text) {
        await(() -> dialogTexts().contains(text));
        return dialogTexts();
    }

    /** Presses the positive button of the alert dialog on top (platform or AppCompat). */
    protected void confirmDialog() {
        Dialog dialog = dialog();
        View button = null;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        } else if (dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        }
        if (button == null) {
            fail("No alert dialog with a confirm button shows; dialog: " + dialogTexts());
        }
        button.performClick();
        idle();
    }

    /** Picks the item with the label in the list dialog on top (IPicker's option picker). */
    protected void pickItem(String label) {
        Dialog dialog = dialog();
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        if (list == null) {
            fail("No list dialog shows; dialog: " + dialogTexts());
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("No item " + label + " in the list dialog");
    }

    /** Sets the date picker dialog on top (IPicker's date picker) and confirms it; month from 1. */
    protected void pickDate(int year, int month, int day) {
        Dialog dialog = dialog();
        if (!(dialog instanceof android.app.DatePickerDialog)) {
            fail("No date picker shows; dialog: " + dialogTexts());
        }
        ((android.app.DatePickerDialog) dialog).updateDate(year, month - 1, day);
        ((android.app.DatePickerDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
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

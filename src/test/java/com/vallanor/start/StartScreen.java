/*
 * Runs one launch of an app activity inside Robolectric with native graphics and a paused main
 * looper, on a 400 by 720 dp mdpi screen. start() picks the activity, advances the looper clock,
 * then hands each screen to show(), which draws it into a PNG through save() and walks its views
 * with collect() to print their texts. After the first screen it follows every activity the
 * current one started, so a chain of screens yields one PNG each.
 */
package com.vallanor.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start command's one run: launches an activity, saves its screen as a PNG and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        // An empty property, the default, means the app's own launcher activity is looked up
        // below.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // The first match is taken; with no launcher activity in the package the list is empty
            // and get(0) throws, failing the run.
            name = found.get(0).activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its decor view can be drawn.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // In paused looper mode nothing posted runs by itself; this advances the main looper's
        // clock 100 ms and runs what falls due before the first picture.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        show(activity, png);
        // With the default of 3000 ms the loop below takes 30 steps of 100 ms, letting delayed
        // work such as a splash timer start its next activity.
        long waitMs = Long.getLong("start.wait", 3000);
        for (long t = 0; t < waitMs; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A splash screen opens the next one: each screen it leads to is shown too.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // n numbers the screens from 2, since the first keeps the plain PNG name; the loop ends
        // once an activity starts nothing or starts an intent with no component.
        for (int n = 2; next != null && next.getComponent() != null; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The started intent is passed on so the new activity sees its extras.
            activity = Robolectric.buildActivity(nextType, next).setup().get();
            // Each later screen gets a fixed 3 seconds, 30 steps of 100 ms, whatever start.wait
            // says.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            // For example target/start-screen.png becomes target/start-screen-2.png, then -3 and
            // so on.
            show(activity, new File(png.getPath().replace(".png", "-" + n + ".png")));
            next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Saves the activity's screen and prints its texts, and those of a dialog it shows. */
    private static void show(Activity shown, File png) throws Exception {
        View root = shown.getWindow().getDecorView();
        save(root, png);
        System.out.println("Activity: " + shown.getClass().getName());
        System.out.println("Screen saved: " + png.getAbsolutePath());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // The latest dialog may belong to an earlier screen; only one still showing is listed,
        // after a "[dialog]" marker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void save(View root, File png) throws Exception {
        // A view not yet laid out reports 0; the fallback matches the configured 400 by 720 dp,
        // which at mdpi is 400 by 720 pixels.
        int width = root.getWidth() > 0 ? root.getWidth() : 400;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute first so a bare file name still has a parent folder to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too and are listed the same way.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String id = "";
            try {
                // getResourceEntryName throws for an id with no resource entry, which leaves id
                // empty.
                id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
            } catch (RuntimeException e) {
                // An id made in code has no resource name.
            }
            String text = textView.getText().toString();
            // An empty edit text is shown by its hint in parentheses, e.g. a hint Mobile gives
            // "(Mobile)".
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            // Empty plain texts are dropped, but an edit text is listed even when both text and
            // hint are empty.
            if (!text.isEmpty() || view instanceof EditText) {
                texts.add(view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + ": " + text);
            }
        }
        // Children are visited in index order, so texts come out in view-tree order, each parent
        // before its children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Drives the feedback screen reached from the my tab: choosing a type from a popup, typing text
 * and a mobile, adding pictures from a folder named by the picture.selector.dir property,
 * submitting, and the records list. Each test starts through openFeedback, which stores the screen
 * in feedback and waits until the type names have arrived from the server. After a submit the
 * newest entry of the server's feedbacks array is read through lastFeedback and compared field by
 * field, and uploaded files are matched against the server's file map. Pictures are PNG files that
 * pictures() writes into a new temporary folder.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ssm.mvp.view.widget.toolbar.BaseToolBar;
import com.vallanor.R;
import com.vallanor.ui.activity.FeedbackActivity;
import com.vallanor.ui.activity.FeedbackRecordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Feedback from the my tab's menu: type, text, optional mobile and up to nine pictures; then the records list. */
public class FeedbackJobTest extends MyTabScreenTest {
    /**
     * Set by openFeedback; the tests read selectedImages and isFinishing from it.
     */
    private FeedbackActivity feedback;

    @Before
    public void cameraAllowed() {
        // Granted before each test so adding a picture does not stop at a permission request.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noPictureFolder() {
        // Cleared after each test so a folder set by one test cannot feed pictures to the next.
        System.clearProperty("picture.selector.dir");
    }

    private void openFeedback() throws Exception {
        openMyTab("13800000001", "lina1234");
        // The button in the fifth row, index 4, of the my tab's menu list opens feedback.
        clickInRow(R.id.main_my_rv, 4, R.id.item_my_menu_btn_exit_login);
        feedback = awaitScreen(FeedbackActivity.class);
        // The types come from the server; the first is chosen.
        await(() -> texts(view(R.id.feed_back_type_layout)).contains("Bug"));
    }

    @Test
    public void feedbackWithATypePicturesAndAMobileIsStoredAndListed() throws Exception {
        // Must be set before the screen opens; two pictures lie in the folder.
        System.setProperty("picture.selector.dir", pictures(2).getAbsolutePath());
        openFeedback();
        // The type from the drop-down.
        click(R.id.feed_back_type_layout);
        PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        RecyclerView types = (RecyclerView) popup.getContentView();
        // The popup is not laid out by itself here, so its list is measured 400 px wide and up to
        // 2000 px tall to create the row holders clicked below.
        types.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 400, 2000);
        // Position 1 is the second type, "Suggestion", stored below as feed_id 2; without a choice
        // the first type is sent, as feed_id 1.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_type_click).performClick();
        idle();
        assertTrue(texts(view(R.id.feed_back_type_layout)).contains("Suggestion"));
        type(R.id.feed_back_input_edt, "The map does not load on my phone.");
        type(R.id.feed_back_mobile_edt, "13800000001");
        // Two pictures through the picker and the upload service.
        clickInRow(R.id.feed_back_rv, 0, R.id.add_img);
        // Two pictures give three rows, the last one keeping the add button.
        await(() -> rows(R.id.feed_back_rv) == 3);
        assertEquals(2, feedback.selectedImages.size());
        click(R.id.feed_back_commit);
        awaitDialog("Thank you! Your feedback has been submitted.");
        JSONObject stored = lastFeedback();
        assertEquals(1001, stored.getInt("user_id"));
        assertEquals(2, stored.getInt("feed_id"));
        assertEquals("The map does not load on my phone.", stored.getString("feedback_content"));
        assertEquals("13800000001", stored.getString("mobile"));
        JSONArray images = stored.getJSONArray("feedback_img");
        assertEquals(2, images.length());
        synchronized (server) {
            assertEquals(2, server.files().size());
            for (int i = 0; i < images.length(); i++) {
                String url = images.getString(i);
                // Each stored image URL must end in the name of an uploaded file, e.g. ".../x.png"
                // needs "x.png" as a key in server.files().
                assertTrue(url, server.files().containsKey(url.substring(url.lastIndexOf('/') + 1)));
            }
        }
        // Pressing the positive button on the thank-you dialog closes the screen.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithoutMobileAndPicturesIsStoredToo() throws Exception {
        openFeedback();
        type(R.id.feed_back_input_edt, "Nice app");
        click(R.id.feed_back_commit);
        awaitDialog("Thank you!");
        JSONObject stored = lastFeedback();
        assertEquals(1, stored.getInt("feed_id"));
        assertEquals("", stored.getString("mobile"));
        assertEquals(0, stored.getJSONArray("feedback_img").length());
    }

    @Test
    public void aWrongMobileIsRefusedAndOnceClearedIsLeftOut() throws Exception {
        openFeedback();
        type(R.id.feed_back_input_edt, "Crash on start");
        // Five digits are not a valid mobile number.
        type(R.id.feed_back_mobile_edt, "12345");
        click(R.id.feed_back_commit);
        awaitDialog("Please enter a valid mobile number");
        // The newest stored entry is still the one with id 3001, so the refused submit stored
        // nothing.
        assertEquals(3001, lastFeedback().getInt("feedback_id"));
        assertTrue(!feedback.isFinishing());

        // Emptying the field makes the mobile optional again, and it is stored as an empty string.
        type(R.id.feed_back_mobile_edt, "");
        click(R.id.feed_back_commit);
        awaitDialog("Thank you!");
        assertEquals("", lastFeedback().getString("mobile"));
    }

    @Test
    public void nineImagesAtMost() throws Exception {
        // Eleven pictures are offered, but only nine are taken.
        System.setProperty("picture.selector.dir", pictures(11).getAbsolutePath());
        openFeedback();
        clickInRow(R.id.feed_back_rv, 0, R.id.add_img);
        await(() -> feedback.selectedImages.size() == 9);
        // The add button sits in the last row; a tenth picture is refused with a toast.
        clickInRow(R.id.feed_back_rv, rows(R.id.feed_back_rv) - 1, R.id.add_img);
        assertEquals("You can add at most 9 images", toast());
    }

    @Test
    public void theRecordsListShowsMyFeedback() throws Exception {
        openFeedback();
        ((BaseToolBar) view(R.id.feed_back_toolbar)).getRightText().performClick();
        idle();
        awaitScreen(FeedbackRecordActivity.class);
        await(() -> rows(R.id.feed_back_record_rv) == 1);
        String shown = texts(row(R.id.feed_back_record_rv, 0));
        assertTrue(shown, shown.contains("Please add a dark theme."));
        assertTrue(shown, shown.contains("Thanks, it is on our list."));
    }

    /**
     * Returns the newest feedback; with an empty array the index -1 makes getJSONObject throw.
     */
    private static JSONObject lastFeedback() throws Exception {
        synchronized (server) {
            JSONArray feedbacks = server.array("feedbacks");
            return feedbacks.getJSONObject(feedbacks.length() - 1);
        }
    }

    /** A folder of count small pictures for the picker stand-in. */
    private static File pictures(int count) throws Exception {
        File folder = Files.createTempDirectory("feedback").toFile();
        for (int i = 0; i < count; i++) {
            Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            // The red channel steps by 20, so each picture differs; for eleven pictures it runs
            // from 0 to 200, inside the 0 to 255 range.
            picture.eraseColor(Color.rgb(20 * i, 100, 200));
            // Files are named pa.png, pb.png and onward, e.g. eleven pictures end with pk.png.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "p" + (char) ('a' + i) + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder;
    }
}

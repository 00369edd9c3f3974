/*
 * Posts dynamics from the menu's release button and checks the result on the test server and in
 * the square. The @Before method writes ten small PNGs to a temp folder and names that folder
 * through PictureSelectionModel.PROPERTY_DIR, so "Choose from album" picks from these files;
 * @After clears the property. openRelease gets past the posting-rules dialog, addPictures opens
 * the picker through the add tile's popup, and post presses the toolbar's right text. The tests
 * then find the stored dynamic by its text and watch the server's call log.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.luck.picture.lib.PictureSelectionModel;
import com.vallanor.R;
import com.vallanor.ui.activity.DynamicScopeActivity;
import com.vallanor.ui.activity.ReleaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Posting a dynamic from the menu's release button (ReleaseActivity): text, pictures from the picker stand-in
 * (the folder -Dpicture.selector.dir names) uploaded to the server, the scope from DynamicScopeActivity; the
 * post then shows in the square.
 */
public class ReleaseJobTest extends SquareScreenTest {
    /**
     * The temp folder that serves as the album for every test in this class.
     */
    private File _pictures;

    @Before
    public void pictures() throws Exception {
        _pictures = Files.createTempDirectory("release-pictures").toFile();
        // Ten pictures in the "album": a post takes nine at most.
        for (int i = 0; i < 10; i++) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            // Picture i has one coloured pixel at (i, i), so no two of the ten files have the same
            // contents.
            image.setRGB(i, i, 0xFF8800);
            ImageIO.write(image, "png", new File(_pictures, "photo" + i + ".png"));
        }
        System.setProperty(PictureSelectionModel.PROPERTY_DIR, _pictures.getAbsolutePath());
        // Granted before any screen opens, so picking and uploading run without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noPictures() {
        System.clearProperty(PictureSelectionModel.PROPERTY_DIR);
    }

    private ReleaseActivity openRelease() {
        openSquare();
        click(R.id.menu_tab_release);
        ReleaseActivity release = awaitScreen(ReleaseActivity.class);
        // The posting rules come first; OK puts the cursor in the text.
        awaitDialog("Please keep it friendly");
        // The rules dialog is dismissed before the screen is handed back, so typing into the text
        // works.
        confirm();
        return release;
    }

    private void post(ReleaseActivity release) {
        release.releaseDynamicToolbar.rightText.performClick();
        idle();
    }

    private void addPictures(ReleaseActivity release) {
        // Lets the picture list lay out, so the add tile can be found by its id.
        frames(3);
        View addTile = release.releaseDynamicRv.findViewById(R.id.add_img);
        addTile.performClick();
        idle();
        clickPopupItem("Choose from album");
    }

    @Test
    public void aPostWithNinePicturesForEveryoneShowsInTheSquare() throws Exception {
        ReleaseActivity release = openRelease();
        type(R.id.release_dynamic_edt, "Morning run by the lake");
        addPictures(release);
        // Nine picked, uploaded one by one to the server's upload URL.
        await(() -> release.imagePaths.size() == 9);
        // The adapter holds ten items for nine image paths, one more than the pictures.
        assertEquals(10, release.adapter.getItems().size());
        synchronized (server) {
            assertEquals(9, server.files().size());
        }
        // Each stored path starts with the server URL and /files/, so the upload finished before
        // the path was kept.
        assertTrue(release.imagePaths.get(0), release.imagePaths.get(0).startsWith(server.url() + "/files/"));
        // A tenth does not fit.
        addPictures(release);
        // With nine picked, a further pick only shows a toast naming the limit, and the paths stay
        // at nine.
        assertTrue(toast(), toast().contains("9"));
        assertEquals(9, release.imagePaths.size());

        post(release);
        await(release::isFinishing);
        JSONObject posted = dynamicWithText("Morning run by the lake");
        assertEquals(LINA_ID, posted.getInt("user_id"));
        // No scope was chosen in this test, and the post is stored with scope "1".
        assertEquals("1", posted.getString("scope"));
        JSONArray imgs = posted.getJSONArray("dynamic_imgs");
        assertEquals(9, imgs.length());
        // The square reloads and shows it.
        await(() -> listed(firstPage).contains("Morning run by the lake"));
    }

    @Test
    public void aPostOnlyForMeTakesItsScopeFromTheScopeScreenAndStaysOffTheSquare() throws Exception {
        ReleaseActivity release = openRelease();
        type(R.id.release_dynamic_edt, "Private thought");
        click(R.id.release_dynamic_scope_layout);
        DynamicScopeActivity scope = awaitScreen(DynamicScopeActivity.class);
        click(R.id.dynamic_scope_private_layout);
        // Picking the private option finishes the scope screen at once; its result is handed to
        // the release screen by hand below.
        assertTrue(scope.isFinishing());
        shadowOf(release).receiveResult(scope.getIntent(), shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        activity = release;
        // Scope 2 goes with the "Only me" label; the " ›" the label may end with is stripped
        // before comparing.
        assertEquals(2, release.dynamicScope);
        assertEquals("Only me", text(R.id.release_dynamic_scope_tv).replace(" ›", ""));

        // The number of list calls before posting lets the wait below notice the square's reload.
        long lists = listCalls();
        post(release);
        await(release::isFinishing);
        JSONObject posted = dynamicWithText("Private thought");
        assertEquals("2", posted.getString("scope"));
        assertEquals(0, posted.getJSONArray("dynamic_imgs").length());
        // The square reloaded, without it.
        await(() -> listCalls() > lists);
        frames(5);
        // The private post is absent while a public one still shows, so the reloaded list did
        // load.
        assertFalse(listed(firstPage).contains("Private thought"));
        assertTrue(listed(firstPage).contains("tiny coffee place"));
    }

    private static long listCalls() {
        // Counts the log entries that start with the list endpoint's method and path.
        return server.log().stream().filter(call -> call.startsWith("POST /api/dynamic/list")).count();
    }

    @Test
    public void withoutTextNothingIsPosted() throws Exception {
        ReleaseActivity release = openRelease();
        type(R.id.release_dynamic_edt, "   ");
        // The log size is recorded before posting, so an unchanged size proves that blank text
        // sent no request.
        int calls = server.log().size();
        post(release);
        assertEquals("Please write something before posting", toast());
        assertFalse(release.isFinishing());
        assertEquals(calls, server.log().size());
        assertNull(dynamicWithText(""));
    }
}

/*
 * Opens the person data screen from the first row of the my tab's menu and edits one field per
 * test. Each test checks both the screen and user 1001's record on the test server. Text fields go
 * through SetPersonDataActivity, whose toolbar right text saves, and returnTo then hands its
 * result back to the screen kept in personData. Sex and birthday come from dialogs on the same
 * screen and hobbies from SelectHobbyActivity. The avatar comes from a folder named by the
 * picture.selector.dir system property, which the @After method clears.
 */
package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ssm.label.LabelsView;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;
import com.vallanor.R;
import com.vallanor.ui.activity.PersonDataActivity;
import com.vallanor.ui.activity.SelectHobbyActivity;
import com.vallanor.ui.activity.SetPersonDataActivity;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Person data from the my tab's first menu row: each field is saved on the server and shown again. */
public class PersonDataJobTest extends MyTabScreenTest {
    /**
     * Kept so returnTo can pass the child screens' results back and the avatar test can read
     * avatarUrl.
     */
    private PersonDataActivity personData;

    private PersonDataActivity openPersonData() throws Exception {
        openMyTab("13800000001", "lina1234");
        // Row 0 of the menu opens person data; the click goes to the view with id
        // item_my_menu_btn_exit_login inside that row.
        clickInRow(R.id.main_my_rv, 0, R.id.item_my_menu_btn_exit_login);
        personData = awaitScreen(PersonDataActivity.class);
        // The record arrives from the server after the screen opens, so the other fields are only
        // asserted once the name shows.
        await(() -> text(R.id.person_data_name).equals("Lina"));
        assertEquals("Female", text(R.id.person_data_sex));
        assertEquals("1996-04-12", text(R.id.person_data_birthday));
        assertEquals("Coffee, trains and long walks", text(R.id.person_data_signature));
        assertEquals("Travel,Photography,Coffee", text(R.id.person_data_label));
        return personData;
    }

    @After
    public void noPictureFolder() {
        // Only the avatar test sets this property; clearing it keeps a later test from reading
        // that test's folder.
        System.clearProperty("picture.selector.dir");
    }

    @Test
    public void theNicknameIsSavedAndShownOnBothScreens() throws Exception {
        openPersonData();
        click(R.id.person_data_name_layout);
        SetPersonDataActivity edit = awaitScreen(SetPersonDataActivity.class);
        assertEquals("Lina", text(R.id.set_person_data_name_edt));
        // The padded input checks trimming: "  Lina W  " must be stored and shown as "Lina W".
        type(R.id.set_person_data_name_edt, "  Lina W  ");
        ((BaseToolBar) view(R.id.set_person_data_toolbar)).getRightText().performClick();
        // returnTo fails unless the edit screen has finished, so this also proves that the save
        // closed it.
        returnTo(personData, edit);
        await(() -> text(R.id.person_data_name).equals("Lina W"));
        assertEquals("Lina W", userById(1001).getString("nickname"));
        // The my tab hears of the change (bus event 2) and loads the user again.
        activity = menu;
        await(() -> text(R.id.main_my_name).equals("Lina W"));
    }

    @Test
    public void aBlankNicknameIsNotSaved() throws Exception {
        openPersonData();
        click(R.id.person_data_name_layout);
        SetPersonDataActivity edit = awaitScreen(SetPersonDataActivity.class);
        type(R.id.set_person_data_name_edt, "   ");
        ((BaseToolBar) view(R.id.set_person_data_toolbar)).getRightText().performClick();
        idle();
        // The screen stays open and the record keeps "Lina", so the blank name was refused before
        // any save.
        assertTrue(!edit.isFinishing());
        assertEquals("Lina", userById(1001).getString("nickname"));
        // The nickname field takes 14 characters at most.
        type(R.id.set_person_data_name_edt, "A name that is far too long");
        // The input is 27 characters, and the field itself cuts it to 14.
        assertEquals(14, text(R.id.set_person_data_name_edt).length());
    }

    @Test
    public void theSignatureIsSavedWithItsCounter() throws Exception {
        openPersonData();
        click(R.id.person_data_signature_layout);
        SetPersonDataActivity edit = awaitScreen(SetPersonDataActivity.class);
        type(R.id.set_person_data_signature_edt, "Tea now");
        // "Tea now" has 7 characters, so the counter reads 7 of the 100 allowed.
        assertEquals("7/100", text(R.id.set_person_data_signature_count));
        ((BaseToolBar) view(R.id.set_person_data_toolbar)).getRightText().performClick();
        returnTo(personData, edit);
        await(() -> text(R.id.person_data_signature).equals("Tea now"));
        assertEquals("Tea now", userById(1001).getString("profile"));
    }

    @Test
    public void sexAndBirthdayComeFromThePickers() throws Exception {
        openPersonData();
        click(R.id.person_data_sex_layout);
        AlertDialog sexPicker = (AlertDialog) dialog();
        // Item 1 of the sex picker is shown as Male and stored on the server as "1".
        shadowOf(sexPicker).clickOnItem(1);
        idle();
        await(() -> text(R.id.person_data_sex).equals("Male"));
        assertEquals("1", userById(1001).getString("sex"));

        click(R.id.person_data_birthday_layout);
        DatePickerDialog datePicker = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so month 5 is June, and the screen and server show
        // 1995-06-20.
        datePicker.updateDate(1995, 5, 20);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> text(R.id.person_data_birthday).equals("1995-06-20"));
        assertEquals("1995-06-20", userById(1001).getString("birthday"));
    }

    @Test
    public void hobbiesArePickedFromTheServersLabels() throws Exception {
        openPersonData();
        click(R.id.person_data_label_layout);
        SelectHobbyActivity hobbies = awaitScreen(SelectHobbyActivity.class);
        LabelsView labels = view(R.id.select_hobby_label);
        // The label view fills with 13 labels from the server; waiting for that count means the
        // list has loaded.
        await(() -> labels.getChildCount() == 13);
        // The saved hobbies come preselected: Travel, Photography, Coffee; drop Coffee, add Music.
        assertEquals(3, labels.getSelectLabels().size());
        // Clicking a preselected label deselects it. The saved string is not in click order:
        // Music, clicked last, comes second.
        labels.getChildAt(12).performClick();
        labels.getChildAt(1).performClick();
        click(R.id.select_hobby_confirm);
        returnTo(personData, hobbies);
        await(() -> text(R.id.person_data_label).equals("Travel,Music,Photography"));
        assertEquals("Travel,Music,Photography", userById(1001).getString("like"));
    }

    @Test
    public void theAvatarIsPickedUploadedAndSaved() throws Exception {
        // Writes a 40 by 40 red PNG into a fresh temp folder; the system property set below points
        // the album at this folder.
        File folder = Files.createTempDirectory("avatar").toFile();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("picture.selector.dir", folder.getAbsolutePath());
        // Permissions are granted before the screen opens, so the avatar flow does not stop at a
        // permission request.
        shadowOf(personDataApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPersonData();
        // The old value lets the wait below tell when the upload has changed the record.
        String before = userById(1001).getString("img");
        click(R.id.person_data_img_layout);
        await(() -> {
            try {
                return !userById(1001).getString("img").equals(before);
            } catch (Exception e) {
                // The condition cannot throw the lookup's checked exception, so the exception is
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
        String img = userById(1001).getString("img");
        synchronized (server) {
            // Exactly one stored file means the avatar was uploaded once, and its key must appear
            // in the saved img value.
            assertEquals(1, server.files().size());
        }
        assertTrue(img, img.contains(server.files().keySet().iterator().next()));
        // Shown again: the screen loads the stored picture.
        ImageView avatar = view(R.id.person_data_img);
        await(() -> avatar.getDrawable() != null);
        // avatarUrl must end with the uploaded file's key, which ties the picture on screen to the
        // upload.
        assertTrue(img, personData.avatarUrl.endsWith(server.files().keySet().iterator().next()));
    }

    private static android.app.Application personDataApp() {
        // Casts app() to Application so shadowOf can grant permissions on it.
        return (android.app.Application) app();
    }
}

/*
 * Covers registration through the register screen: the form is filled, an SMS code is requested
 * and read from the server's state, and the hobby screen is completed. Tests then check the stored
 * user record and the cache. Hobby labels load asynchronously, so chooseHobbies waits for them and
 * clicks them by exact text. The refusals check that a taken mobile gets no code and that a wrong
 * code creates no user.
 */
package com.vallanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.vallanor.R;
import com.vallanor.SocialScreenTest;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

/** Registration with an SMS code (then the hobby choice) and setting hobbies; then the refusals. */
public class RegisterJobTest extends SocialScreenTest {

    /** From the login screen to the register screen, with every field but the code filled in. */
    private void fillRegisterForm(String mobile) {
        launch(AdminLoginActivity.class);
        click(R.id.login_admin_register);
        awaitScreen(RegisterActivity.class);
        type(R.id.register_name_edt, "Nora");
        type(R.id.register_phone_edt, mobile);
        type(R.id.register_pw_edt, "nora2025");
        type(R.id.register_invite_code_edt, "S1001");
        click(R.id.register_sex_layout);
        // Choosing "Female" is later stored as sex "2".
        pickItem("Female");
        click(R.id.register_birthday_layout);
        pickDate(1999, 5, 20);
        // The picked date is shown in year-month-day form.
        assertEquals("1999-05-20", text(R.id.register_birthday));
    }

    /** Clicks the hobby labels with these texts on the SelectHobby screen, once they have loaded. */
    private void chooseHobbies(String... labels) {
        ViewGroup labelsView = view(R.id.select_hobby_label);
        // Labels arrive after the screen opens; clicking before they load would click nothing.
        await(() -> labelsView.getChildCount() > 0);
        for (String label : labels) {
            for (int i = 0; i < labelsView.getChildCount(); i++) {
                if (((android.widget.TextView) labelsView.getChildAt(i)).getText().toString().equals(label)) {
                    // A text that matches no label is skipped without failing.
                    labelsView.getChildAt(i).performClick();
                }
            }
        }
        // The looper runs once after all the clicks, so their effects show together.
        idle();
    }

    @Test
    public void registerWithAnSmsCodeThenChooseHobbiesAndOpenTheMenu() throws Exception {
        fillRegisterForm("13912345678");
        click(R.id.register_get_code);
        type(R.id.register_code_edt, smsCode("13912345678", "register"));
        click(R.id.register_btn);
        awaitScreen(SelectHobbyActivity.class);

        JSONObject user = user("13912345678");
        assertEquals("Nora", user.getString("nickname"));
        assertEquals("nora2025", user.getString("password"));
        assertEquals("2", user.getString("sex"));
        assertEquals("1999-05-20", user.getString("birthday"));
        // The invite code entered in the form makes user 1001 the new user's parent.
        assertEquals(1001, user.getInt("parent"));
        assertEquals("13912345678", cache("user_mobile"));

        // Done stays disabled until at least one label is chosen.
        assertFalse(view(R.id.select_hobby_confirm).isEnabled()); // Done waits for a label
        chooseHobbies("Music", "Reading");
        assertTrue(view(R.id.select_hobby_confirm).isEnabled());
        click(R.id.select_hobby_confirm);
        awaitScreen(MenuActivity.class);
        // Hobbies are stored comma-joined in the order they were clicked.
        assertEquals("Music,Reading", user("13912345678").getString("like"));
    }

    @Test
    public void hobbiesAreSetFromTheHobbyScreen() throws Exception {
        signIn("13800000004", "tom00000");
        // With user_label_set_type 1, the hobby screen serves a signed-in user and confirming
        // opens the menu.
        launch(SelectHobbyActivity.class, new Intent(app(), SelectHobbyActivity.class).putExtra("user_label_set_type", 1));
        chooseHobbies("Cooking", "Gaming", "Pets");
        click(R.id.select_hobby_confirm);
        awaitScreen(MenuActivity.class);
        assertEquals("Cooking,Gaming,Pets", user("13800000004").getString("like"));
    }

    // ----- refusals -----

    @Test
    public void aTakenMobileIsRefused() throws Exception {
        fillRegisterForm("13800000002");
        click(R.id.register_get_code);
        awaitDialog("This mobile number is already registered");
        // The refusal comes at the code request, so the server never issued a code and the
        // existing user is left unchanged.
        assertNull(server.smsCode("13800000002", "register"));
        assertEquals("Marco", user("13800000002").getString("nickname"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        fillRegisterForm("13912345679");
        click(R.id.register_get_code);
        String code = smsCode("13912345679", "register");
        // The typed code always differs from the issued one.
        type(R.id.register_code_edt, code.equals("123456") ? "654321" : "123456");
        click(R.id.register_btn);
        awaitDialog("Wrong verification code");
        // A wrong code creates no user, opens no hobby screen and caches no token.
        assertNull(user("13912345679"));
        assertFalse(started(SelectHobbyActivity.class));
        assertEquals("", cache("app_user_token"));
    }
}

package com.vallanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ssm.mvp.view.widget.toolbar.BaseToolBar;
import com.vallanor.R;
import com.vallanor.ui.activity.AdminLoginActivity;
import com.vallanor.ui.activity.WebViewActivity;
import com.vallanor.ui.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages the my tab's menu and the login screen open, served by the stand-in (social.pages.url points the
 * fixed hosts app.example and policy.example at it). Robolectric's WebView has no engine: the test fetches the page
 * the screen asked for and reports its load to the screen's own clients, as the engine would.
 */
public class WebViewJobTest extends MyTabScreenTest {

    @Test
    public void theUserAgreementOpensFromTheMenuWithItsTitleAndProgress() throws Exception {
        openMyTab("13800000001", "lina1234");
        clickInRow(R.id.main_my_rv, 2, R.id.item_my_menu_btn_exit_login);
        awaitScreen(WebViewActivity.class);
        String html = loadPage(server.url() + "/pages/app.example/yh.html");
        assertTrue(html.contains("By using this app you agree"));
        assertEquals("User Agreement", ((BaseToolBar) view(R.id.webview_toolbar)).getMidText().getText().toString());

        // A followed link: back returns to the agreement and the screen stays.
        WebView web = view(R.id.webview_wv);
        web.loadUrl(server.url() + "/pages/app.example/ys.html");
        shadowOf(web).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePrivacyPolicyOpensFromTheMenu() throws Exception {
        openMyTab("13800000001", "lina1234");
        clickInRow(R.id.main_my_rv, 3, R.id.item_my_menu_btn_exit_login);
        awaitScreen(WebViewActivity.class);
        loadPage(server.url() + "/pages/app.example/ys.html");
        assertEquals("Privacy Policy", ((BaseToolBar) view(R.id.webview_toolbar)).getMidText().getText().toString());
    }

    @Test
    public void theLoginScreensPolicyPageLoadsFromTheStandIn() throws Exception {
        launch(WelComeActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        awaitScreen(AdminLoginActivity.class);
        click(R.id.login_admin_protocol);
        awaitScreen(WebViewActivity.class);
        String html = loadPage(server.url() + "/pages/policy.example/ys.html");
        assertTrue(html.contains("mobile number"));
    }

    @Test
    public void anAddressThatIsNoWebAddressShowsAnErrorAndCloses() throws Exception {
        android.content.Intent intent = new android.content.Intent(app(), WebViewActivity.class).putExtra("web_view_url", "not a url");
        launch(WebViewActivity.class, intent);
        await(() -> dialog() != null);
        assertTrue(dialogTexts(), dialogTexts().contains(activity.getString(R.string.url_invalid)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the screen asked its web view for the address, fetches it from the stand-in and plays its load to the
     * screen's clients: the progress bar shows while it loads, the toolbar takes the page's title, the bar hides at
     * the end. Returns the page.
     */
    private String loadPage(String expectedUrl) throws Exception {
        WebView web = view(R.id.webview_wv);
        ProgressBar progress = view(R.id.webview_progressbar);
        assertEquals(expectedUrl, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(expectedUrl).openConnection();
        assertEquals(200, connection.getResponseCode());
        String html;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            html = bytes.toString(StandardCharsets.UTF_8);
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, expectedUrl, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        assertTrue(title.find());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, expectedUrl);
        assertEquals(View.GONE, progress.getVisibility());
        return html;
    }
}

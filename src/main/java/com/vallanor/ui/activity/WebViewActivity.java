/*
 * Hosts one web page whose address comes from the launch extras, and shows load progress through
 * the progress bar and the toolbar. initViews sets up the web clients, resolves the address
 * through WebPages and checks it against a URL pattern. It then either loads the page or shows a
 * dialog that closes the screen. The back key steps through the page history before leaving, and
 * the protocol buttons close the screen unless the agree button was pressed.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.app.WebPages;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;
import com.ssm.mvp.view.widget.webview.ScrollWebView;

import lib.common.util.helper.ImageClickHandler;
import d.k.p.g.b.j.ProgressWebViewClient;
import d.k.p.g.b.j.ProgressWebChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webview_progressbar)
    public ProgressBar webviewProgressbar;
    @BindView(R.id.webview_wv)
    public ScrollWebView webviewWv;
    @BindView(R.id.webview_rl)
    public SmartRefreshLayout webviewRl;
    @BindView(R.id.webview_toolbar)
    public BaseToolBar webviewToolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {
        // Both pull gestures are turned off, so the layout never starts a refresh or a load-more
        // here.
        webviewRl.setEnableLoadMore(false);
        webviewRl.setEnableRefresh(false);
        webviewWv.setWebChromeClient(new ProgressWebChromeClient(webviewToolbar, webviewProgressbar));
        webviewWv.setWebViewClient(new ProgressWebViewClient(webviewProgressbar));
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            int type = bundle.getInt("web_view_content_type");
            String url = WebPages.resolve(bundle.getString("web_view_url"));
            boolean isValidUrl;
            if (ImageClickHandler.isEmpty(url)) {
                isValidUrl = false;
            } else {
                String urlRegex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                Pattern pattern = Pattern.compile(urlRegex);
                Matcher matcher = pattern.matcher(url);
                isValidUrl = matcher.matches();
            }
            if (isValidUrl) {
                if (!isNullOrEmpty(url))
                    webviewWv.loadUrl(url);
            } else {
                // An empty or rejected address ends in a dialog whose button closes the screen.
                showMessageResDialogWithListener(R.string.url_invalid, (dialog, which) -> finish());
            }
        }
    }

    @Override
    public void initEvents() {
        webviewToolbar.setLeftTextOnClickListener(v -> finish());
    }

    @OnClick({R.id.webview_protocol_agree, R.id.webview_protocol_refuse})
    public void onWidgetClick(View v) {
        // Every bound click other than agree closes the screen; agree leaves it open.
        if (v.getId() != R.id.webview_protocol_agree) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The web view's resources are released before the base class tears the activity down.
        webviewWv.releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webviewWv.canGoBack()) {
            webviewWv.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webviewWv.disableLightTouch();
    }

    @Override
    public void onResume() {
        super.onResume();
        webviewWv.enableJavaScript();
    }
}

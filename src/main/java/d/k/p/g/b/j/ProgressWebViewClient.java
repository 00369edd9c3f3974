package d.k.p.g.b.j;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebViewActivity's view client: keeps web navigation inside the WebView, and shows the
 * progress bar from the start of each page load until it finishes.
 */
public class ProgressWebViewClient extends WebViewClient {
    private final ProgressBar _progressBar;

    public ProgressWebViewClient(ProgressBar progressBar) {
        _progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // The schemes WebViewActivity accepts load in place; others (tel:, mailto:, app links)
        // can't be shown in the page and are dropped.
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "ftp".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (_progressBar != null) {
            _progressBar.setProgress(0);
            _progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (_progressBar != null) {
            _progressBar.setVisibility(View.GONE);
        }
    }
}

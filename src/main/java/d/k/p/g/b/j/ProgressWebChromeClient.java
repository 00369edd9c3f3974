package d.k.p.g.b.j;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

/**
 * WebViewActivity's chrome client: moves the progress bar with the page load, hides it at 100,
 * and shows the page's title in the toolbar.
 */
public class ProgressWebChromeClient extends WebChromeClient {
    private final BaseToolBar _toolbar;
    private final ProgressBar _progressBar;

    public ProgressWebChromeClient(BaseToolBar toolbar, ProgressBar progressBar) {
        _toolbar = toolbar;
        _progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (_progressBar == null) {
            return;
        }
        if (newProgress >= 100) {
            _progressBar.setVisibility(View.GONE);
        } else {
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A page without a title keeps the toolbar's own text.
        if (_toolbar != null && title != null && !title.trim().isEmpty()) {
            _toolbar.setTitleText(title);
        }
    }
}

package d.d.g.a;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.WebViewActivity;
import com.vallanor.ui.activity.WebViewActivity_ViewBinding;

/**
 * Click on webview_protocol_agree, bound by WebViewActivity_ViewBinding: hands the view to
 * WebViewActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class ProtocolAgreeListener extends DebouncingOnClickListener {
    private final WebViewActivity target;

    public ProtocolAgreeListener(WebViewActivity_ViewBinding binding, WebViewActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}

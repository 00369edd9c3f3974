package d.d.g.c.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallanor.ui.widget.layout.IndicatorView;

import java.lang.ref.WeakReference;

/**
 * Redraws an IndicatorView when setCurrentIndicator posts message 18, so the dot for the new
 * index is drawn selected.
 */
public class IndicatorHandler extends Handler {
    private final WeakReference<IndicatorView> _view;

    public IndicatorHandler(IndicatorView view) {
        super(Looper.getMainLooper());
        _view = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IndicatorView view = _view.get();
        if (msg.what == 18 && view != null) {
            view.invalidate();
        }
    }
}

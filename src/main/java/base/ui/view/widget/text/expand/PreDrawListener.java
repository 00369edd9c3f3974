package base.ui.view.widget.text.expand;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ssm.mvp.view.widget.textview.ExpandTextView;

/**
 * Runs once, before the first draw after ExpandTextView.setViewText, when the new text has been
 * laid out: the "whole / retract" state label shows only if the text needs more than showLines
 * lines, and then reads as the current expand state.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ExpandTextView _view;

    public PreDrawListener(ExpandTextView view) {
        _view = view;
    }

    @Override
    public boolean onPreDraw() {
        TextView text = _view.expandTv;
        ViewTreeObserver observer = text.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        // Without a layout yet there is no line count; the label keeps its state.
        if (text.getLayout() == null) {
            return true;
        }
        if (_view.showLines > 0 && text.getLineCount() > _view.showLines) {
            _view.expandState.setVisibility(View.VISIBLE);
            if (_view.isExpanded) {
                text.setMaxLines(Integer.MAX_VALUE);
                _view.expandState.setText(_view.retractStr);
            } else {
                text.setMaxLines(_view.showLines);
                _view.expandState.setText(_view.wholeStr);
            }
        } else {
            _view.expandState.setVisibility(View.GONE);
        }
        return true;
    }
}

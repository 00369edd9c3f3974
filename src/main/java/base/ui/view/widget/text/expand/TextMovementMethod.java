package base.ui.view.widget.text.expand;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for ExpandTextView's text: a clickable span is tinted with the selector colour
 * while pressed, and clicked when the finger lifts on it. Touches outside any span are left to
 * the text view.
 */
public class TextMovementMethod extends LinkMovementMethod {
    private final int _selectorColor;
    private ClickableSpan _pressedSpan;
    private BackgroundColorSpan _pressedBackground;

    public TextMovementMethod(int selectorColor) {
        _selectorColor = selectorColor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        ClickableSpan span = findSpan(widget, buffer, event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearPressed(buffer);
                if (span == null) {
                    return false;
                }
                _pressedSpan = span;
                _pressedBackground = new BackgroundColorSpan(_selectorColor);
                buffer.setSpan(_pressedBackground, buffer.getSpanStart(span), buffer.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed span drops its tint, and the lift then clicks nothing.
                if (_pressedSpan != null && span != _pressedSpan) {
                    clearPressed(buffer);
                }
                return _pressedSpan != null;
            case MotionEvent.ACTION_UP: {
                ClickableSpan pressed = _pressedSpan;
                clearPressed(buffer);
                if (pressed != null && span == pressed) {
                    pressed.onClick(widget);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                clearPressed(buffer);
                return false;
            default:
                return false;
        }
    }

    private void clearPressed(Spannable buffer) {
        if (_pressedBackground != null) {
            buffer.removeSpan(_pressedBackground);
        }
        _pressedBackground = null;
        _pressedSpan = null;
    }

    private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Past the end of a line's text there is no character under the finger.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}

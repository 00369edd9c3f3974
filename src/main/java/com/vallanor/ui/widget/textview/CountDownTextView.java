/*
 * Disables the text view and counts a fixed span down on it through a CountDownTimer, keeping the
 * text it had before so that stopCountDown, onFinish and onDetachedFromWindow can put it back.
 * _timer doubles as the running flag: it is non-null exactly while a countdown is active, and each
 * path that ends a countdown cancels it, nulls it and restores _originalText.
 */
package com.vallanor.ui.widget.textview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "get code" text: startCountDown() disables it and counts 60 seconds down ("59s", ...),
 * then restores its text and enables it again; stopCountDown() does that at once.
 */
public class CountDownTextView extends AppCompatTextView {

    private static final long TOTAL_MS = 60_000L;

    private CountDownTimer _timer;
    private CharSequence _originalText;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A call while a countdown is running is ignored, so _originalText is never overwritten with a
     * value such as "42s".
     */
    public void startCountDown() {
        if (_timer != null) {
            return;
        }
        _originalText = getText();
        setEnabled(false);
        _timer = new CountDownTimer(TOTAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are rounded up. With 58,400 ms left, (58400 + 999) / 1000 = 59
                // gives "59s", and with 400 ms left the text shows "1s" rather than "0s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // stopCountDown cancels the timer that has already finished, nulls it and restores
                // the saved text.
                stopCountDown();
            }
        }.start();
    }

    public void stopCountDown() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
            setText(_originalText);
        }
        // The view is re-enabled even when no countdown was running.
        setEnabled(true);
    }

    public boolean isCounting() {
        return _timer != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled so it stops setting text on a view that has left the window. Text
        // and enabled state are restored so the view comes back usable if it is attached again.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
            setText(_originalText);
            setEnabled(true);
        }
        super.onDetachedFromWindow();
    }
}

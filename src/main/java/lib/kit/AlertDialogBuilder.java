/*
 * Builds, entirely in code, a titleless dialog whose content is a rounded translucent dark panel
 * holding an indeterminate spinner and, when a message is set, white text below it. Builder
 * collects the context, message and cancelable flag, and build hands itself to the constructor,
 * which creates every view at once. showDialog and dismissDialog look at the dialog's showing
 * state first. show and dismiss only forward to them.
 */
package lib.kit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner with an optional message, built from a {@link Builder}.
 * showDialog()/show() open it, dismissDialog()/dismiss() close it. Both are safe to call
 * repeatedly and after the activity has finished.
 */
public class AlertDialogBuilder {

    private final Dialog _dialog;
    private final Context _context;

    public AlertDialogBuilder(Builder builder) {
        _context = builder._context;
        _dialog = new Dialog(builder._context);
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setCancelable(builder._cancelable);
        // Touching outside never closes it; the back key cancels it only when setCancelable(true)
        // was passed.
        _dialog.setCanceledOnTouchOutside(false);

        int padding = dp(builder._context, 20);
        LinearLayout content = new LinearLayout(builder._context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(builder._context, 8));
        content.setBackground(background);
        content.setMinimumWidth(dp(builder._context, 100));

        ProgressBar progressBar = new ProgressBar(builder._context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);
        // A null or empty message adds no TextView, leaving only the spinner in the panel.
        if (builder._message != null && !builder._message.isEmpty()) {
            TextView message = new TextView(builder._context);
            message.setText(builder._message);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setPadding(0, dp(builder._context, 10), 0, 0);
            content.addView(message);
        }
        _dialog.setContentView(content);
        Window window = _dialog.getWindow();
        if (window != null) {
            // The transparent window background lets only the rounded panel show, and the dim
            // behind the dialog is lowered to 0.2.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
    }

    public void showDialog() {
        // Showing is skipped for a finishing or destroyed activity; a context that is not an
        // Activity bypasses this check.
        if (_context instanceof Activity && (((Activity) _context).isFinishing() || ((Activity) _context).isDestroyed())) {
            return;
        }
        // Checking isShowing means repeated calls leave one dialog open rather than calling show
        // again.
        if (!_dialog.isShowing()) {
            _dialog.show();
        }
    }

    public void dismissDialog() {
        if (_dialog.isShowing()) {
            // The caught exception is ignored, so dismissDialog never passes it on to the caller.
            try {
                _dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The window was already detached with its activity.
            }
        }
    }

    public void show() {
        showDialog();
    }

    public void dismiss() {
        dismissDialog();
    }

    public boolean isShowing() {
        return _dialog.isShowing();
    }

    /**
     * Converts dp to pixels for the current display density and truncates, e.g. 20 dp at density
     * 2.0 gives 40 px.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context _context;
        private String _message;
        /**
         * Defaults to false, so without setCancelable(true) the back key leaves the dialog open.
         */
        private boolean _cancelable = false;

        public Builder(Context context) {
            _context = context;
        }

        public Builder setMessage(String message) {
            _message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            _cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder build() {
            return new AlertDialogBuilder(this);
        }
    }
}

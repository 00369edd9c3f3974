/*
 * Both pickers return without showing anything when the activity is null or finishing, and the
 * option picker also does so when items is null or empty. Choices come back through the two
 * listener interfaces; with a null listener a choice only closes the dialog.
 */
package lib.app.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;

import lib.core.picker.model.PickerItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Option and date pickers as plain dialogs. An option picker lists the items (a PickerItem shows
 * getPickerViewText(), anything else its text) and reports the chosen text; the date picker
 * starts at 1 January 2000, allows no future date and reports the date at midnight.
 */
public class IPicker {

    public interface OnOptionSelectListener {
        void onOptionSelect(String item);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, android.view.View view);
    }

    public static void showOptionPicker(Activity activity, String title, List<?> items, OnOptionSelectListener listener) {
        if (activity == null || activity.isFinishing() || items == null || items.isEmpty()) {
            return;
        }
        // Labels are built once and used both for display and for the reported value, so tapping
        // row 2 reports labels[2], the exact text shown.
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            labels[i] = item instanceof PickerItem ? ((PickerItem) item).getPickerViewText() : String.valueOf(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(labels, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOptionSelect(labels[which]);
            }
        });
        // Cancel has no listener: it only dismisses the dialog, and onOptionSelect is not called.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Opens the same single-choice dialog as showOptionPicker.
     */
    public static void showOptionsPicker(Activity activity, String title, List<?> items, OnOptionSelectListener listener) {
        showOptionPicker(activity, title, items, listener);
    }

    public static void showDatePicker(Activity activity, OnTimeSelectListener listener) {
        showDatePicker(activity, null, listener);
    }

    public static void showDatePicker(Activity activity, String title, OnTimeSelectListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Calendar start = Calendar.getInstance();
        // Only year, month and day are read from this calendar, so its time fields do not matter;
        // months are 0-based, as DatePicker expects.
        start.set(2000, Calendar.JANUARY, 1);
        DatePickerDialog dialog = new DatePickerDialog(activity, (DatePicker view, int year, int month, int day) -> {
            Calendar picked = Calendar.getInstance();
            // clear zeroes the time fields, so the reported Date is local midnight of the picked
            // day; the 0-based month passes through unchanged.
            picked.clear();
            picked.set(year, month, day);
            if (listener != null) {
                listener.onTimeSelect(picked.getTime(), view);
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // The current instant is the upper limit, so today is the latest date that can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}

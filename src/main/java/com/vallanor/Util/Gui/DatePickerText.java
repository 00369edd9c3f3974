/*
 * Shows a date as dd/MM/yyyy in an edit box and opens a date picker when tapped instead of
 * accepting typed text. It starts at the current date; the picker is seeded from the stored date,
 * and its result replaces that date and refreshes the text.
 */
package com.vallanor.Util.Gui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.vallanor.Util.Common.ApplicationUtil;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("AppCompatCustomView")
public class DatePickerText extends EditText implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	// region Properties
	private Date _date;
	private Context _context;
	// endregion

	// region Constructor

	public DatePickerText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DatePickerText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DatePickerText(Context context) {
		super(context);
		init();
	}
	// endregion

	private void init() {
		_context = this.getContext();
		_date = Calendar.getInstance().getTime();
		// Not focusable, so a tap goes to the click listener rather than raising the keyboard.
		this.setFocusable(false);
		this.setOnClickListener(this);
		updateDisplay();
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
						  int dayOfMonth) {
		try {
			// Builds a zero-padded yyyyMMdd string, adding 1 because the picker's month is
			// zero-based, so month index 0 becomes 01; on a parse failure the error is logged and
			// the previous date is kept.
			this._date = ApplicationUtil.convertStringToDate(
					ApplicationUtil.padLeft(String.valueOf(year), 4, "0")
							+ ApplicationUtil.padLeft(
							String.valueOf(monthOfYear + 1), 2, "0")
							+ ApplicationUtil.padLeft(
							String.valueOf(dayOfMonth), 2, "0"), "yyyyMMdd");
		} catch (Exception e) {
			ApplicationUtil.writeException(e.getMessage());
		}
		updateDisplay();
	}

	@Override
	public void onClick(View view) {
		int year, month, day;

		year = Integer.valueOf(ApplicationUtil.convertDateToString(_date,
				"yyyy"));
		month = Integer.valueOf(ApplicationUtil
				.convertDateToString(_date, "MM"));
		day = Integer.valueOf(ApplicationUtil.convertDateToString(_date, "dd"));

		// Subtracts 1 to turn the formatted month back into the dialog's zero-based month.
		DatePickerDialog dialog = new DatePickerDialog(_context, this, year, month - 1, day);
		dialog.show();
	}

	public void updateDisplay() {
		setText(ApplicationUtil.convertDateToString(_date, "dd/MM/yyyy"));
	}

	public Date getDate() {
		return _date;
	}

}

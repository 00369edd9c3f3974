/*
 * Shows a feedback form that takes a location, an occurrence date and free text, and sends them to
 * the API server. The click listeners are wired in onCreate once the layout is set. Submit checks
 * both text fields, disables itself and hands the upload to a worker thread. It then re-enables
 * itself through a post back to the button.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Gui.MainAppGui.MainActivity;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.DatePickerText;

public class FeedbackDialog extends AlertDialog {
	private ImageButton _closeBtn;
	private Button _submitBtn;
	private Button _cancelBtn;

	private EditText _txtLocation;
	private EditText _txtFeedback;
	private DatePickerText _occurTime;
	private MainActivity _mainActivity;

	/**
	 * Created with the dialog, so each instance queues its uploads on its own worker.
	 */
	private WorkerThread _worker = new WorkerThread("Feedback Worker");

	public FeedbackDialog(Context context) {
		super (context);
	}
	
	public FeedbackDialog(Context context, MainActivity act) {
		this (context);
		
		// With cancelable off, the back key and outside touches no longer dismiss the dialog.
		this.setCancelable(false);
		_mainActivity = act;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the layout is set, since findViewById finds nothing
        // before it.
        this.setContentView(R.layout.feedback_dialog);

		_closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		_submitBtn = (Button)findViewById(R.id.submitBtn);
		_cancelBtn = (Button)findViewById(R.id.cancelBtn);
		
		_txtLocation = (EditText)findViewById(R.id.txtLocation);
		_occurTime = (DatePickerText)findViewById(R.id.occurTime);
		_txtFeedback = (EditText)findViewById(R.id.txtFeedback);
	
		_closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackDialog.this.dismiss();
			}
		});
		
		_cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackDialog.this.dismiss();
			}
		});
		
		_submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first empty field, so with both empty only the location shows
				// an error.
				if (TextUtils.isEmpty(_txtLocation.getText())) {
					_txtLocation.setError("* Required");
					return;
				}
				
				if (TextUtils.isEmpty(_txtFeedback.getText())) {
					_txtFeedback.setError("* Required");
					return;
				}
				
				// The upload runs on the worker thread, off the UI thread. The text fields are read
				// at click time, on the UI thread.
				final String location = _txtLocation.getText().toString();
				final String feedback = _txtFeedback.getText().toString();
				// Disabling here blocks repeat submits while the upload is queued or running.
				_submitBtn.setEnabled(false);
				_worker.invokeLater(new Runnable() {
					public void run() {
						try {
							ApiServerEngine.getInstance().
							shopSubmitFeedback(_occurTime.getDate(), location, feedback);							
						}catch (Exception e) {						
							// An exception from the call or from reading the date is passed to the
							// activity instead of ending the worker task.
							_mainActivity.handleException(e);
						} finally {
							// A refused upload reports through its API event without throwing, so
							// the button is enabled again either way; a sent one is closed by
							// BaseSettingMenuFragment on SHOP_SUBMIT_FEEDBACK.
							_submitBtn.post(new Runnable() {
								public void run() {
									// Runs on the UI thread through post, because views may only
									// be changed there.
									_submitBtn.setEnabled(true);
								}
							});
						}
					}
				});
			}
		});
	}
}

/*
 * Shows one member deposit or withdrawal request full-screen and lets the operator approve or
 * reject it. The constructor stores the owning fragment and the request. onCreate binds the views,
 * wires the close, reject and approve buttons, then fills the fields from the request through
 * updateLayout. Reject and approve send the request code with a status to ApiServerEngine through
 * _worker. Any exception from those calls or from filling the layout is passed to the fragment's
 * handleException. The dialog is registered with ApiObservable between onStart and onStop.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.MemberTransactionRequest;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.WorkerThread;

import java.util.Observable;
import java.util.Observer;

public class MemberTransactionRequestDialog extends AlertDialog implements Observer 
{
	private BaseSettingMenuFragment _parentFrag;
	private MemberTransactionRequest _request;
	private TextView _transactionTitleTxt;
	private TextView _transactionCodeTxt;
	private ImageButton _closeBtn;
	private TextView _memberIdTxt;
	private TextView _typeTxt;
	private TextView _createdAtTxt;
	private TextView _expiredAtTxt;
	private TextView _amountTxt;
	private Button _rejectBtn;
	private Button _approveBtn;
	private LinearLayout _playerIdView;
	private TextView _playerIdTxt;
	private LinearLayout _vendorView;
	private TextView _vendorTxt;
	/**
	 * Each dialog has its own worker. Both settle buttons hand their server call to it instead of
	 * making the call inside the click handler.
	 */
	private WorkerThread _worker = new WorkerThread("api worker");
	
	public MemberTransactionRequestDialog(Context context, BaseSettingMenuFragment frag, MemberTransactionRequest request)
	{
		// The theme gives a full-screen window with no title bar, and onCreate also stretches the
		// window to MATCH_PARENT.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this._parentFrag = frag;
		this._request = request;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_transaction_request_dialog_layout);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copying the current attributes first means only width and height change and the other
		// window settings are kept.
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		this._transactionTitleTxt = (TextView)findViewById(R.id.transactionTitleTxt);
		this._transactionCodeTxt = (TextView)findViewById(R.id.transactionCodeTxt);
		this._closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		this._memberIdTxt = (TextView)findViewById(R.id.memberIdTxt);
		this._typeTxt = (TextView)findViewById(R.id.typeTxt);
		this._createdAtTxt = (TextView)findViewById(R.id.createdAtTxt);
		this._expiredAtTxt = (TextView)findViewById(R.id.expiredAtTxt);
		this._amountTxt = (TextView)findViewById(R.id.amountTxt);
		this._rejectBtn = (Button)findViewById(R.id.rejectBtn);
		this._approveBtn = (Button)findViewById(R.id.approveBtn);
		this._playerIdView = (LinearLayout)findViewById(R.id.playerIdView);
		this._playerIdTxt = (TextView)findViewById(R.id.playerIdTxt);	
		this._vendorView = (LinearLayout)findViewById(R.id.vendorView);
		this._vendorTxt = (TextView)findViewById(R.id.vendorTxt);
		this._closeBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				MemberTransactionRequestDialog.this.dismiss();
			}
			
		});
		this._rejectBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is not dismissed after the request is sent, so it stays open until
				// the close button is pressed.
				_worker.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							// status 2: reject the request
							ApiServerEngine.getInstance().settleTransactionRequest(MemberTransactionRequestDialog.this._request.getCode(), 2, "");
						}
						catch (Exception e)
						{
							// Failures are reported through the parent fragment, since this
							// runnable has no UI of its own to show them.
							_parentFrag.handleException(e);
						}
					}
				});
			}
			
		});
		this._approveBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				_worker.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							// status 1: approve the request
							ApiServerEngine.getInstance().settleTransactionRequest(MemberTransactionRequestDialog.this._request.getCode(), 1, "");
						}
						catch (Exception e)
						{
							_parentFrag.handleException(e);
						}
					}
				});
			}
			
		});
		updateLayout();
	}
	
	private void updateLayout()
	{
		try
		{
			// The sign of the amount alone picks deposit or withdraw. Zero falls into the withdraw
			// branch and shows "- RM 0.00". For example, -150.5 becomes "- RM 150.50" under the
			// withdraw title.
			if (this._request.getAmount() > 0)
			{
				this._transactionTitleTxt.setText(getContext().getResources().getString(R.string.res_deposit));
				this._amountTxt.setText("+ RM " + String.format("%.2f", this._request.getAmount()));
			}
			else
			{
				this._transactionTitleTxt.setText(getContext().getResources().getString(R.string.res_withdraw));
				this._amountTxt.setText("- RM " + String.format("%.2f", Math.abs(this._request.getAmount())));
			}
			// The player and vendor rows are made visible only when the request carries a player
			// id; otherwise they keep the visibility the layout gives them.
			if (this._request.getPlayerId() != null)
			{
				this._playerIdView.setVisibility(View.VISIBLE);
				this._vendorView.setVisibility(View.VISIBLE);
				this._playerIdTxt.setText(this._request.getPlayerUsername());
				this._vendorTxt.setText(this._request.getPlayerVendor());
			}
			this._transactionCodeTxt.setText(getContext().getResources().getString(R.string.res_request_detail, this._request.getCode()));
			this._memberIdTxt.setText(this._request.getMemberUsername());
			// Underscores in the type name become spaces, so "A_B" is shown as "A B".
			this._typeTxt.setText(this._request.getTransactionTypeName().replace('_', ' '));
			this._createdAtTxt.setText(ApplicationUtil.convertDateToString(this._request.getCreatedTime(), "yyyy-MM-dd, HH:mm:ss"));
			// The expiry time arrives as a string in "yyyy-MM-dd'T'HH:mm:ss" form. It is parsed to
			// a date, then formatted in the same display pattern as the creation time.
			this._expiredAtTxt.setText(ApplicationUtil.convertDateToString(ApplicationUtil.convertStringToDate(this._request.getExpiredTime(), "yyyy-MM-dd'T'HH:mm:ss"), "yyyy-MM-dd, HH:mm:ss"));
		}
		catch (Exception e)
		{
			// An exception stops the fill at the failing field, so fields after it keep their
			// layout values.
			_parentFrag.handleException(e);
		}
	}
	
	@Override
	public void onStart()
	{
		// The dialog listens on the shared observable only while it is started.
		ApiObservable.getInstance().addObserver(this);
	}
	
	@Override
	public void onStop()
	{
		// Removing the observer here stops the singleton from keeping a reference to a stopped
		// dialog.
		ApiObservable.getInstance().deleteObserver(this);
	}
	
	@Override
	public synchronized void update(Observable observable, Object data)
	{
		
	}
}

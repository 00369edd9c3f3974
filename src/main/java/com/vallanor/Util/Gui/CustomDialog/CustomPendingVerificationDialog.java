/*
 * Shows a non-cancelable dialog that counts down to an expiry timestamp and shows Expired when
 * time runs out. Each three-argument constructor records the expiry string and one owning
 * fragment; onCreate inflates the layout, binds the close button and starts the timer. The close
 * button dismisses the dialog, which cancels the timer, and then tells whichever fragment was
 * supplied to remove its listener.
 */
package com.vallanor.Util.Gui.CustomDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallanor.Gui.MainServices.MainSettingMenuFragment;
import com.vallanor.Gui.MainServices.SearchMemberFragment;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CustomPendingVerificationDialog extends AlertDialog{

    private static final String TIME_FORMAT = "%02d:%02d";
    private MainSettingMenuFragment _mainMenuParentFrag;
    private TextView _countdownTxt;
    private ImageButton _closeBtn;
    private String _expiredDate;
    private SearchMemberFragment _searchMemberFrag;
    private CountDownTimer _timer;

    public CustomPendingVerificationDialog(Context context) {
        super(context);
    }

    public CustomPendingVerificationDialog(Context context, MainSettingMenuFragment mainMenuParentFrag, String expiredDate) {
        this(context);
        this.setCancelable(false);
        this._expiredDate = expiredDate;
        this._mainMenuParentFrag = mainMenuParentFrag;
    }

    public CustomPendingVerificationDialog(Context context, SearchMemberFragment searchMemberFrag, String expiredDate) {
        this(context);
        this.setCancelable(false);
        this._expiredDate = expiredDate;
        this._searchMemberFrag = searchMemberFrag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_pending_verification_dialog);

        this._closeBtn = this.findViewById(R.id.closeBtn);
        this._countdownTxt = this.findViewById(R.id.countdownTxt);

        this._closeBtn.setOnClickListener(_closeBtnListener);

        setupTimer();
    }

    private void setupTimer() {
        try {
            Date date = new Date();
            // The expiry must match yyyy-MM-dd'T'HH:mm:ss; if parsing throws, the catch below
            // leaves the timer null and the countdown text as inflated.
            long expiredTimestamp = ApplicationUtil.convertStringToDate(this._expiredDate, "yyyy-MM-dd'T'HH:mm:ss").getTime();
            // A past expiry gives a non-positive duration, which CountDownTimer finishes at once,
            // showing Expired.
            long timeUntilEnd = expiredTimestamp - date.getTime();

            _timer = new CountDownTimer(timeUntilEnd, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Shows minutes and seconds within the current hour only: 3,725,000 ms is 62
                    // minutes minus 60 and 3725 seconds minus 3720, giving ( 02:05 ); whole hours
                    // are not shown.
                    _countdownTxt.setText(" ( " +
                            String.format(TIME_FORMAT,
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                            + " ) ");
                }

                public void onFinish() {
                    _countdownTxt.setText(" ( Expired ) ");
                }
            }.start();
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * The constructors set at most one of the two fragment fields (neither with the one-argument
     * constructor), so the null checks pick the owner to notify; dismiss runs first, stopping the
     * timer.
     */
    private View.OnClickListener _closeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(_mainMenuParentFrag != null)
                _mainMenuParentFrag.removeListener();
            if(_searchMemberFrag != null)
                _searchMemberFrag.removeListener();
        }
    };


    @Override
    public void dismiss() {
        // Callers also close the dialog directly, so the timer is cancelled on every close.
        if(_timer != null)
            _timer.cancel();
        super.dismiss();
    }
}

/*
 * Full-screen dialog that asks a player for a PIN before an amount is sent with playerSetScore.
 * The verify button trims the entered PIN, stores it as the player's password on a worker thread,
 * then calls the server with the player and amount. onStart and onStop are paired: they add and
 * remove the ApiObservable observer, reverse and restore screen rotation, and force the keyboard
 * shown or hidden. Any failed, finished API event clears the PIN field.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;

import java.util.Observable;
import java.util.Observer;

public class VerifyPlayerPinDialog extends AlertDialog implements Observer {
    //// UI component
    private EditText _playerPin;
    private ImageButton _exitBtn;
    private TextView _dialogDescriptionTxt;
    private Button _verifyPlayerPinBtn;

    //// UI domain model
    private BaseSettingMenuFragment _parentFrag;
    /**
     * Shown with two decimals in the description and sent unchanged with playerSetScore.
     */
    private Double _amount = null;
    private WorkerThread _worker = new WorkerThread("api worker");
    private Player _player;

    public VerifyPlayerPinDialog(Context context, BaseSettingMenuFragment parentFrag, Player player, Double amount){
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        _parentFrag = parentFrag;
        _amount = amount;
        _player = player;

        getWindow().setWindowAnimations(R.style.dialogSlidingAnimation);
        getWindow().setGravity(Gravity.TOP|Gravity.START);
    }

    protected void onCreate(Bundle savedInstanceState){
        // Must precede setContentView; Android rejects window features requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_player_pin_layout);

        WindowManager.LayoutParams windowAttr = new WindowManager.LayoutParams();
        windowAttr.copyFrom(getWindow().getAttributes());
        windowAttr.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the device's full display height in pixels, so the dialog covers the
        // screen.
        windowAttr.height = Resources.getSystem().getDisplayMetrics().heightPixels;

        getWindow().setAttributes(windowAttr);

        _exitBtn = findViewById(R.id.exitPlayerVerifyPinBtn);
        _dialogDescriptionTxt = findViewById(R.id.dialogDescriptionTxt);
        _playerPin = findViewById(R.id.playerPin);
        _verifyPlayerPinBtn = findViewById(R.id.verifyPlayerPinBtn);

        _playerPin.requestFocus();
        _dialogDescriptionTxt.setText(getContext().getResources().getString(
                R.string.res_player_withdrawal_pin_description,
                _player.getUsername(),
                String.format("%.02f", _amount)));

        _exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        _verifyPlayerPinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read and trimmed on the UI thread before the hand-off, so the worker
                // never touches the EditText.
                final String pincode = _playerPin.getText().toString().trim();

                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This changes the Player object passed in by the caller, so the new
                            // password stays on it after the dialog closes.
                            _player.setPassword(pincode);

                            ApiServerEngine.getInstance().playerSetScore(null,
                                                                                _player,
                                                                                _amount);
                        } catch(Exception ex)  {
                            // Server failures go to the parent fragment's handler.
                            _parentFrag.handleException(ex);
                        }
                    }
                });
            }
        });
    }

    public void dismissDialog(){
        dismiss();
    }

    public void onStart(){
        ApiObservable.getInstance().addObserver(this);

        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_REVERSE);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for PIN entry; onStop reverses this.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // keep the keyboard visible while the dialog is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Each time the dialog starts, the PIN field begins empty.
        _playerPin.setText("");
    }

    public void onStop(){
        ApiObservable.getInstance().deleteObserver(this);

        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_NORMAL);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void update(final Observable observable, final Object object) {
        // Notifications may come from the notifying thread, so work is moved to the UI thread
        // through the parent fragment's activity. A failed, finished event clears the PIN whatever
        // its event type.
        _parentFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (observable instanceof ApiObservable) {
                        ApiEvent event = (ApiEvent)object;
                        ApiEventEnum eventId = (ApiEventEnum) event.getEventEnum();

                        if (!event.isStart()) {
                            if(!event.isSuccess()) {
                                _playerPin.setText("");
                            }
                        }
                    }
            }
        });
    }
}

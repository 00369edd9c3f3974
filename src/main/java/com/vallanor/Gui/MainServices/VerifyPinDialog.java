/*
 * Shows a full-screen dialog where the user types a six-digit PIN, one character per box, or, when
 * a PlayerSetScore is given, a four-digit TAC. Entered codes go to ApiServerEngine on a background
 * worker, and results come back through ApiObservable to update(), which runs them on the UI
 * thread. The shared text watcher moves focus and extra characters between boxes. It queues PIN
 * validation when all six boxes are filled, and it starts a delayed TAC check when exactly four
 * are. In transaction mode, onCreate also signs in to Firebase with a device-based account, shows
 * an expiry countdown and listens on a per-member transaction-request node. dismissDialog detaches
 * that listener and the timer before closing.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.Player.PlayerSetScore;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.CustomPasswordTransformation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Listens to ApiObservable only between onStart and onStop, so API results that arrive while the
 * dialog is stopped are not handled here.
 */
public class VerifyPinDialog extends AlertDialog implements Observer
{
    /**
     * Two zero-padded fields, minutes then seconds; for example, 65 seconds left shows as 01:05.
     */
    private static final  String             TIME_FORMAT   = "%02d:%02d";
    /**
     * LinkedHashMap keeps insertion order, so the watcher's search for the focused box visits
     * boxes one to six in order. Each value holds the previous box first and the next box second.
     */
    private Map<EditText, Pair<EditText, EditText>> _textToNextTextMap = new LinkedHashMap<>();
    /**
     * Kept in a field so that dismissDialog can cancel the expiry countdown.
     */
    private CountDownTimer _countDownTimer;
    private EditText                         _positionOneTxt, _positionTwoTxt, _positionThreeTxt, _positionFourTxt;
    private EditText                         _positionFifthTxt, _positionSixTxt;
    private TextView                         _verifyPinCodeTxt, _verifyPinCountdownTxt;
    private TextView                         _verifyTACCountdownTxt;
    private Button                           _resetPasswordBtn;
    private ImageButton                      _exitBtn;
    private Member _member;
    /**
     * One worker runs every server call in this dialog off the UI thread, and each call is queued
     * through invokeLater.
     */
    private WorkerThread                     _worker              = new WorkerThread("api worker");
    /**
     * Filled in onCreate from ANDROID_ID and used as the local part of the Firebase sign-in email.
     */
    private String                           _deviceId           = "";
    private LinearLayout                     _contentLayout, _contentOfDialogLayout, _countDownLayout;
    private FirebaseAuth                     _firebaseAuth;
    private FirebaseDatabase                 _firebaseDb;
    /**
     * Set only by waitForMemberAction, so it stays null in plain PIN mode; dismissDialog checks
     * for that.
     */
    private DatabaseReference                _firebaseRef;
    /**
     * Null selects plain PIN mode, which has no Firebase sign-in, countdown or TAC path.
     */
    private PlayerSetScore _playerSetScore;
    private BaseSettingMenuFragment _parentFrag;

    /**
     * The window animation and top-start gravity are set here, before onCreate.
     * contentOfDialogLayout is a caller-supplied view that onCreate places inside this dialog.
     */
    public VerifyPinDialog(Context context, Member member, BaseSettingMenuFragment parent, LinearLayout contentOfDialogLayout, PlayerSetScore playerSetScore)
    {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        _parentFrag = parent;
        _member = member;
        _contentOfDialogLayout = contentOfDialogLayout;
        _playerSetScore = playerSetScore;
        getWindow().setWindowAnimations(R.style.dialogSlidingAnimation);
        getWindow().setGravity(Gravity.START | Gravity.TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// requestWindowFeature has to run before any content is set, so it comes ahead of
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_pin_layout);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the full physical display height taken from system resources, not
        // MATCH_PARENT.
        params.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);
        
        _resetPasswordBtn = findViewById(R.id.verifyPinResetPasswordBtn);
        _positionOneTxt = findViewById(R.id.activateCodePositionOneTxt);
        _positionTwoTxt = findViewById(R.id.activateCodePositionTwoTxt);
        _positionThreeTxt = findViewById(R.id.activateCodePositionThreeTxt);
        _positionFourTxt = findViewById(R.id.activateCodePositionFourTxt);
        _positionFifthTxt = findViewById(R.id.activateCodePositionFifthTxt);
        _positionSixTxt = findViewById(R.id.activateCodePositionSixthTxt);
        _verifyTACCountdownTxt = findViewById(R.id.verifyTACCountdownTxt);
        _positionOneTxt.setTransformationMethod(new CustomPasswordTransformation());
        _positionTwoTxt.setTransformationMethod(new CustomPasswordTransformation());
        _positionThreeTxt.setTransformationMethod(new CustomPasswordTransformation());
        _positionFourTxt.setTransformationMethod(new CustomPasswordTransformation());
        _positionFifthTxt.setTransformationMethod(new CustomPasswordTransformation());
        _positionSixTxt.setTransformationMethod(new CustomPasswordTransformation());
        _exitBtn = findViewById(R.id.exitVerifyPinBtn);
        _contentLayout = findViewById(R.id.verifyPinContent);
        // A view can have only one parent, so the caller's layout must not already be attached
        // elsewhere when the dialog is created.
        _contentLayout.addView(_contentOfDialogLayout);
        _contentOfDialogLayout.setTranslationZ(2);
        
        _exitBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) 
			{
				// Goes through dismissDialog rather than dismiss, so the database listener and
				// countdown are released too.
				dismissDialog();
			}
        });
        
        // Each field maps to its (previous, next) neighbour for focus movement
        _textToNextTextMap.put(_positionOneTxt, new Pair<EditText, EditText>(null, _positionTwoTxt));
        _textToNextTextMap.put(_positionTwoTxt, new Pair<EditText, EditText>(_positionOneTxt, _positionThreeTxt));
        _textToNextTextMap.put(_positionThreeTxt, new Pair<EditText, EditText>(_positionTwoTxt, _positionFourTxt));
        _textToNextTextMap.put(_positionFourTxt, new Pair<EditText, EditText>(_positionThreeTxt, _positionFifthTxt));
        _textToNextTextMap.put(_positionFifthTxt, new Pair<EditText, EditText>(_positionFourTxt, _positionSixTxt));
        _textToNextTextMap.put(_positionSixTxt, new Pair<EditText, EditText>(_positionFifthTxt, null));
        
        _resetPasswordBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	try
            	{
	                // The confirmation shows the member's phone number; the reset request is sent
	                // only when OK is pressed.
	                CustomPopupDialog dialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
	                dialog.setCancelButtonVisibility(View.VISIBLE);
	                dialog.setTitle(getContext().getResources().getString(R.string.res_reset_password));
	                dialog.setContent(getContext().getResources().getString(R.string.res_reset_password_detail) + "\n" +
	                        getContext().getResources().getString(R.string.res_phone_number) + " : " + _member.getPhoneNumber());
	                dialog.setupOkEventHandler(new View.OnClickListener()
	                {
	                    public void onClick(View okView)
	                    {
	                    	_worker.invokeLater(new Runnable()
	                 	   {
	                 		   public void run()
	                 		   {
	                 			 try
	                 			 {
	                 				 // Runs on the worker thread, so failures reach
	                 				 // handleException from that thread, not the UI thread.
	                 				 ApiServerEngine.getInstance().resetPassword(_member.getId());
	                 			 }
	                 			 catch(Exception e)
	                 			 {
	                 				_parentFrag.handleException(e); 
	                 			 }
	                 		   }
	                 	   });
	                        // The popup closes as soon as the request is queued, without waiting
	                        // for the server.
	                        dialog.dismiss();
	                    }
	                });
	                dialog.show();
            	}
            	 catch(Exception e)
     			{
     				_parentFrag.handleException(e); 
     			}
            }
        });
        
        // One watcher instance serves all six boxes; it tells them apart by which box has focus,
        // not by which box sent the change.
        _positionOneTxt.addTextChangedListener(_inputWatcher);
        _positionTwoTxt.addTextChangedListener(_inputWatcher);
        _positionThreeTxt.addTextChangedListener(_inputWatcher);
        _positionFourTxt.addTextChangedListener(_inputWatcher);
        _positionFifthTxt.addTextChangedListener(_inputWatcher);
        _positionSixTxt.addTextChangedListener(_inputWatcher);
        _deviceId = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

        // Everything in this block runs only in transaction mode.
        if(_playerSetScore != null)
        {
            _firebaseDb = FirebaseDatabase.getInstance();
            _firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser user = _firebaseAuth.getCurrentUser();
            // Signs in only when there is no user or the user is anonymous, so an account that is
            // already signed in is reused.
            if(user == null || user.isAnonymous())
            {
                _firebaseAuth.signInWithEmailAndPassword( _deviceId+ "@device-auth.example", "FIREBASE_PASSWORD_PLACEHOLDER")
                        .addOnCompleteListener(_parentFrag.getActivity(),  new OnCompleteListener<AuthResult>()
                        {
                            @Override
                            public void onComplete(@NonNull final Task<AuthResult> task)
                            {
                                // A successful sign-in needs no further step. ERROR_USER_NOT_FOUND
                                // leads to creating the device account, and any other failure
                                // falls back to anonymous sign-in.
                                if (!task.isSuccessful())
                                {
                                    Exception e = task.getException();
                                    if (e instanceof FirebaseAuthException && "ERROR_USER_NOT_FOUND".equals(((FirebaseAuthException) e).getErrorCode()))
                                        registerFirebaseDatabase();
                                    else
                                    {
                                        _firebaseAuth.signInAnonymously();
                                    }
                                }
                            }
                        });
            }

            _countDownLayout = findViewById(R.id.verifyPinCountdown);
            _verifyPinCountdownTxt = findViewById(R.id.verifyPinCountdownTxt);
            _verifyPinCodeTxt = findViewById(R.id.verifyPinCodeTxt);

            _countDownLayout.setVisibility(View.VISIBLE);
            // Shows the transaction code inside the res_transaction_code text.
            _verifyPinCodeTxt.setText(getContext().getResources().getString(R.string.res_transaction_code, _playerSetScore._code));
            // The countdown and the database listener start right after sign-in is requested,
            // without waiting for it to finish.
            setupTimer();
            waitForMemberAction();
        }
    }

    private void setupTimer()
    {
        try
        {
            Date tempCurDate = new Date();
            // The expiry time is parsed with pattern yyyy-MM-dd'T'HH:mm:ss. With expiry 10:05:00
            // and now 10:03:30, millisUntilExpiry is 90000 and the first tick shows 01:30.
            Date tempExpiredDate = ApplicationUtil.convertStringToDate(_playerSetScore.getExpired_time(),"yyyy-MM-dd'T'HH:mm:ss");
            long millisUntilExpiry = ((tempExpiredDate.getTime() - tempCurDate.getTime()));
            _countDownTimer = new CountDownTimer(millisUntilExpiry, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes are total minutes minus the whole hours, and seconds are total
                    // seconds minus the whole minutes. For 3725000 ms (1 h 2 m 5 s) that gives 62
                    // - 60 = 2 and 3725 - 3720 = 5, shown as 02:05, so hours are not displayed.
                    _verifyPinCountdownTxt.setText(" ( " + String.format(TIME_FORMAT,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + " ) ");
                }

                public void onFinish() {
                    // Replaces the countdown text once the full time has passed; nothing else in
                    // the dialog changes on expiry.
                    _verifyPinCountdownTxt.setText(" ( Expired ) ");
                }
            }.start();
        }catch (Exception e){}
    }

    // Starts TAC verification after a short delay while exactly four digits stay entered
    private void setupTacTimer()
    {
        try
        {
            // The TAC timer runs for 5500 ms with ticks every 1000 ms. The shown number is the
            // remaining whole seconds, for example 5 at the start.
            long tacDelayMillis = 5500;
            new CountDownTimer(tacDelayMillis, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    // Each tick checks again for exactly four filled boxes and two empty ones. Any
                    // other state hides the label and cancels this timer, so its onFinish and
                    // verifyTac do not run.
                    if (!_positionOneTxt.getText().toString().isEmpty() && !_positionTwoTxt.getText().toString().isEmpty() &&
                            !_positionThreeTxt.getText().toString().isEmpty() && !_positionFourTxt.getText().toString().isEmpty() &&
                            _positionFifthTxt.getText().toString().isEmpty() && _positionSixTxt.getText().toString().isEmpty())
                    {
                        _verifyTACCountdownTxt.setVisibility(View.VISIBLE);
                        _verifyTACCountdownTxt.setText("TAC verification will execute in " + ((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                    } else
                    {
                        _verifyTACCountdownTxt.setVisibility(View.GONE);
                        this.cancel();
                    }
                }

                public void onFinish()
                {
                    _verifyTACCountdownTxt.setVisibility(View.GONE);
                    // verifyTac reads the boxes again itself, since they may have changed after
                    // the last tick.
                    verifyTac();
                }
            }.start();
        }catch (Exception e){}
    }

    private void registerFirebaseDatabase()
    {
        // Creates the account with the same email and password used for sign-in. If creation
        // fails, it falls back to anonymous sign-in.
        _firebaseAuth.createUserWithEmailAndPassword(_deviceId + "@device-auth.example","FIREBASE_PASSWORD_PLACEHOLDER")
                .addOnCompleteListener(_parentFrag.getActivity(),  new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull final Task<AuthResult> task)
                    {
                        if (!task.isSuccessful())
                        {
                            _firebaseAuth.signInAnonymously();
                        }
                    }
                });
    }

    private void waitForMemberAction()
    {
        // The path is epayMessageDb, then the platform file separator, then TransactionRequest-
        // followed by the member id. On Android the separator is a slash, so this names a child
        // node.
        _firebaseRef = _firebaseDb.getReference("epayMessageDb" + File.separator + String.format("TransactionRequest-%s", _playerSetScore.getMember_id()));
        // addValueEventListener fires once with the current value and again on every change until
        // dismissDialog removes it.
        _firebaseRef.addValueEventListener(_firebaseWithdrawRequestListener);
    }

    ValueEventListener _firebaseWithdrawRequestListener = new ValueEventListener()
    {
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            try
            {
                // Acts only on snapshots whose key matches the watched node.
                if(dataSnapshot.getKey().equals(_firebaseRef.getKey()))
                {
                    // Only an absent value triggers a server fetch of the transaction request for
                    // this code; snapshots that hold a value are ignored.
                    if(dataSnapshot.getValue() == null)
                    {
                        _worker.invokeLater(new Runnable()
                        {
                            public void run() {
                                // If the fetch fails, the dialog is closed and the exception is
                                // passed to the parent fragment.
                                try {
                                    ApiServerEngine.getInstance().getTransactionRequest(_playerSetScore.getCode());
                                } catch (Exception e) {
                                    dismissDialog();
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }
                }
            }
            catch(Exception e)
            {
                dismissDialog();
                _parentFrag.handleException(e);
            }
        }

        public void onCancelled(DatabaseError databaseError) { }
    };

    /**
     * Can be called in plain PIN mode, since both the listener reference and the timer are checked
     * for null first.
     */
    public void dismissDialog()
    {
        if(_firebaseRef != null)
            _firebaseRef.removeEventListener(_firebaseWithdrawRequestListener);
        if(_countDownTimer != null)
            _countDownTimer.cancel();
        dismiss();
    }

    public void onStart()
    {
        // onStart and onStop mirror each other: one adds the observer, sends the reverse-rotation
        // event and shows the keyboard, and the other removes, restores and hides them.
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_REVERSE);
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        // Clearing these window flags lets the boxes take focus and receive soft-keyboard input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Each time the dialog is shown, it starts with empty boxes and focus on box one.
        clearInput();
    }

    public void onStop()
    {
        ApiObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_NORMAL);
        // Clears focus first, so no box keeps the keyboard after the dialog stops.
        View view = getWindow().getCurrentFocus();
        if(view != null)
            view.clearFocus();
        InputMethodManager imm =  (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        getWindow().
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns true only when none of the six boxes is empty; after the watcher's trimming, each
     * box usually holds one character.
     */
    private boolean isAllTextFilled()
    {
        return !(_positionOneTxt.getText().toString().isEmpty()
                || _positionTwoTxt.getText().toString().isEmpty()
                || _positionThreeTxt.getText().toString().isEmpty()
                || _positionFourTxt.getText().toString().isEmpty()
                || _positionFifthTxt.getText().toString().isEmpty()
                || _positionSixTxt.getText().toString().isEmpty());
    }
	
    private String getEnteredPin()
    {
        // Joins the boxes in order one to six, for example 1, 2, 3, 4, 5, 6 giving "123456".
        return _positionOneTxt.getText().toString() +
                _positionTwoTxt.getText().toString() +
                _positionThreeTxt.getText().toString() +
                _positionFourTxt.getText().toString() +
                _positionFifthTxt.getText().toString() +
                _positionSixTxt.getText().toString();
    }

    private String getEnteredTAC()
    {
        // Uses only the first four boxes, the same four the TAC checks require to be filled.
        return _positionOneTxt.getText().toString() +
                _positionTwoTxt.getText().toString() +
                _positionThreeTxt.getText().toString() +
                _positionFourTxt.getText().toString();
    }

    TextWatcher _inputWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable editable) {}

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

        // sequence is the new text of the box that changed. The box acted on is found by focus,
        // and the two match when the user types into the focused box.
        public void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
            EditText focusView = null;
            EditText previousText = null;
            EditText nextText = null;
            Iterator<Map.Entry<EditText, Pair<EditText, EditText>>> it = _textToNextTextMap.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry<EditText, Pair<EditText, EditText>> entry = it.next();
                // Stops at the first focused box. If no box is focused, focusView and both
                // neighbours stay null.
                if(entry.getKey().isFocused())
                {
                    focusView = entry.getKey();
                    previousText = entry.getValue().getFirst();
                    nextText = entry.getValue().getSecond();
                    break;
                }
            }

            // Empty text means a deletion, so focus moves back to the previous box with the cursor
            // at its end. Box one has no previous box and keeps focus.
            if(sequence.toString().isEmpty())
            {
                if(previousText != null)
                {
                    previousText.requestFocus();
                    previousText.setSelection(previousText.getText().length());
                }
            }
            else
            {
                // Move overflow characters into the next field
                if(nextText != null && sequence.length() > 1)
                {
                    // For example, if box two holds "3" and the user types "7", sequence is "37":
                    // box three gets "7" and box two keeps "3". Both listeners are removed around
                    // the two setText calls so those changes do not re-enter this watcher.
                    nextText.requestFocus();
                    nextText.removeTextChangedListener(_inputWatcher);
                    focusView.removeTextChangedListener(_inputWatcher);
                    nextText.setText(sequence.subSequence(1, sequence.length()));
                    nextText.setSelection(nextText.getText().length());
                    focusView.setText(sequence.subSequence(0, 1));
                    nextText.addTextChangedListener(_inputWatcher);
                    focusView.addTextChangedListener(_inputWatcher);
                }
                else if(nextText == null && focusView != null && sequence.length() > 1)
                {
                    // In box six there is no next box, so characters after the first are dropped,
                    // with the watcher detached while the box is rewritten.
                    focusView.removeTextChangedListener(_inputWatcher);
                    focusView.setText(sequence.subSequence(0, 1));
                    focusView.setSelection(focusView.getText().length());
                    focusView.addTextChangedListener(_inputWatcher);
                    // A key typed after the box's digit leaves the PIN unchanged, and it was sent.
                    if(start > 0)
                        return;
                }

                // Whenever a change leaves all six boxes filled, the joined PIN is queued for
                // validation for this member.
                if(isAllTextFilled())
                {
                    // Read here, on the UI thread, not by the worker.
                    final String enteredPin = getEnteredPin();
                    _worker.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                ApiServerEngine.getInstance().validateMember(_member.getId(), enteredPin);
                            }
                            catch(Exception e)
                            {
                                _parentFrag.handleException(e); 
                            }
                        }
                    });
                }
            }
            // This check runs after every change, including deletions. Exactly four filled boxes
            // with the last two empty, in transaction mode, starts a new TAC delay timer.
            if (!_positionOneTxt.getText().toString().isEmpty() && !_positionTwoTxt.getText().toString().isEmpty() &&
                    !_positionThreeTxt.getText().toString().isEmpty() && !_positionFourTxt.getText().toString().isEmpty() &&
                    _positionFifthTxt.getText().toString().isEmpty() && _positionSixTxt.getText().toString().isEmpty())
            {
                if(_playerSetScore != null)
                {
                    setupTacTimer();
                }
            }
        }
    };



    /**
     * Called when the TAC delay finishes. It decides on the UI thread whether the TAC state still
     * holds and then asks the worker to fetch the server's TAC.
     */
    private void verifyTac()
    {
        // The boxes are read here, on the UI thread, not by the worker.
        final boolean isTacEntered = !_positionOneTxt.getText().toString().isEmpty() && !_positionTwoTxt.getText().toString().isEmpty() &&
                !_positionThreeTxt.getText().toString().isEmpty() && !_positionFourTxt.getText().toString().isEmpty() &&
                _positionFifthTxt.getText().toString().isEmpty() && _positionSixTxt.getText().toString().isEmpty();
        _worker.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (isTacEntered)
                    {
                        // Fetches the TAC for this transaction code; update compares the returned
                        // value with the four typed characters.
                        ApiServerEngine.getInstance().getTransactionTAC(_playerSetScore._code);
                    }
                }
                catch (Exception e)
                {
                    _parentFrag.handleException(e);
                }
            }
        });
    }

    /**
     * ApiObservable may call this from any thread, so the work is posted to the parent activity's
     * UI thread. Only completion events, those with isStart false, are handled.
     */
    public synchronized void update(Observable observable, final Object data) 
    {
       _parentFrag.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(observable instanceof ApiObservable)
	            {
	                ApiEvent apiEvent = (ApiEvent)data;
	                ApiEventEnum apiEventEnum = (ApiEventEnum)apiEvent.getEventEnum();
	                if(!apiEvent.isStart())
	                {
	                	// Any failed completion clears all boxes, whatever the event type.
	                	if(!apiEvent.isSuccess())
	                    {
	                		clearInput();
	                    }
	                    else
	                    {
	                    	// A successful PIN check closes the dialog; the success itself reaches
	                    	// other observers through ApiObservable.
	                    	if(apiEventEnum.equals(ApiEventEnum.VERIFY_PIN))
		                    {
		                        dismissDialog();
		                    }
		                    else if(apiEventEnum.equals(ApiEventEnum.GET_TRANSACTION_TAC))
		                    {
		                        String tac = (String) apiEvent.getSource();
		                        // If the server's TAC equals the first four boxes, a completed
		                        // VERIFY_PIN event carrying the TAC is published, so observers see
		                        // it as a PIN success, and the dialog closes.
		                        if(tac.equals(getEnteredTAC()))
                                {
                                    ApiEvent eventObj = new ApiEvent(tac , ApiEventEnum.VERIFY_PIN, false);
                                    ApiObservable.getInstance().stateChangedWithCompletedEvent(eventObj);
                                    dismissDialog();
                                }
		                        else
                                {
                                    // On a mismatch, the error popup is built from the parent
                                    // fragment's context and the boxes are cleared for another
                                    // try.
                                    CustomPopupDialog dialog = new CustomPopupDialog(_parentFrag.getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    dialog.setTitle(getContext().getResources().getString(R.string.res_error));
                                    dialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_close));
                                    dialog.setContent(getContext().getResources().getString(R.string.res_invalid_tac));
                                    dialog.show();
                                    clearInput();
                                }
		                    }
	                    }
	                }
	            }
			}
		});
    }
    /**
     * Each setText fires the shared watcher with empty text, which can move focus backwards.
     */
    private void clearInput()
    {
        _positionOneTxt.setText("");
        _positionTwoTxt.setText("");
        _positionThreeTxt.setText("");
        _positionFourTxt.setText("");
        _positionFifthTxt.setText("");
        _positionSixTxt.setText("");
        // Focus is set last so it ends on box one, whatever focus moves the watcher made while the
        // boxes were cleared.
        _positionOneTxt.requestFocus();
    }
}

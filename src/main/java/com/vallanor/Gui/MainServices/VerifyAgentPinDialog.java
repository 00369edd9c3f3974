/*
 * Shows a full-screen dialog with six masked one-character PIN boxes above a layout supplied by
 * the caller, and checks the PIN for the given agent once every box is filled. One TextWatcher
 * shared by all boxes moves focus forward and back through an ordered map of each box to its
 * neighbours, and splits multi-character input across boxes. The finished PIN is handed to a
 * worker for the server call. Results arrive through the ApiObservable observer, which clears the
 * boxes on failure and dismisses the dialog on a successful VERIFY_PIN event. onStart and onStop
 * register and unregister the observer and show and hide the keyboard.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomPasswordTransformation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class VerifyAgentPinDialog extends AlertDialog implements Observer{
	
	/**
	 * Boxes one to six in order; getEnteredPin joins their text in this order.
	 */
	private EditText _positionOneTxt,_positionTwoTxt,_positionThreeTxt,_positionFourTxt,_positionFifthTxt,_positionSixTxt;
	private Button _resetPasswordBtn;
	private ImageButton _exitBtn;
	private BaseSettingMenuFragment _parentFrag;
	private Agent _agent;
	private LinearLayout _contentLayout,_contentOfDialogLayout;
	private WorkerThread _worker;
	private Double _amount;
	
	/**
	 * Maps each box to a pair of its previous box and its next box; the first box has a null
	 * previous and the last box has a null next. LinkedHashMap keeps insertion order, so the
	 * watcher's focus scan checks the boxes from one to six.
	 */
	private Map<EditText, Pair<EditText, EditText>> _textToNextTextMap = new LinkedHashMap<>();
	

	/**
	 * contentOfDialogLayout is added as a child in onCreate, so it must not already have a parent
	 * view, or addView throws.
	 */
	public VerifyAgentPinDialog(Context context, Agent agent,BaseSettingMenuFragment parentFrag,LinearLayout contentOfDialogLayout, Double amount) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		_parentFrag = parentFrag;
		_agent = agent;
		_worker = new WorkerThread("api worker");
		_contentOfDialogLayout = contentOfDialogLayout;
		_amount = amount;
		getWindow().setWindowAnimations(R.style.dialogSlidingAnimation);
		getWindow().setGravity(Gravity.START | Gravity.TOP);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws because the
		// content has already been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_pin_layout);
		// The height comes from the system display metrics, which give the full physical screen
		// height, while the width uses MATCH_PARENT.
		int screenheight = Resources.getSystem().getDisplayMetrics().heightPixels;
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(getWindow().getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = screenheight;
		getWindow().setAttributes(wmlp);
		_resetPasswordBtn = (Button)findViewById(R.id.verifyPinResetPasswordBtn);
		_positionOneTxt = (EditText)findViewById(R.id.activateCodePositionOneTxt);	
		_positionTwoTxt = (EditText)findViewById(R.id.activateCodePositionTwoTxt);	
		_positionThreeTxt = (EditText)findViewById(R.id.activateCodePositionThreeTxt);	
		_positionFourTxt = (EditText)findViewById(R.id.activateCodePositionFourTxt);	
		_positionFifthTxt = (EditText)findViewById(R.id.activateCodePositionFifthTxt);	
		_positionSixTxt = (EditText)findViewById(R.id.activateCodePositionSixthTxt);
		_positionOneTxt.setTransformationMethod(new CustomPasswordTransformation());
		_positionTwoTxt.setTransformationMethod(new CustomPasswordTransformation());
		_positionThreeTxt.setTransformationMethod(new CustomPasswordTransformation());
		_positionFourTxt.setTransformationMethod(new CustomPasswordTransformation());
		_positionFifthTxt.setTransformationMethod(new CustomPasswordTransformation());
		_positionSixTxt.setTransformationMethod(new CustomPasswordTransformation());
		_exitBtn = (ImageButton)findViewById(R.id.exitVerifyPinBtn);
		_contentLayout = (LinearLayout)findViewById(R.id.verifyPinContent);
		// The caller's layout goes inside the dialog's content area; a translationZ of 2 draws it
		// above sibling views that sit at the default elevation.
		_contentLayout.addView(_contentOfDialogLayout);
		_contentOfDialogLayout.setTranslationZ(2);
		
		_exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		
		// The neighbour pairs are filled in before any watcher is attached below, because the
		// watcher looks boxes up in this map on its first call.
		_textToNextTextMap.put(_positionOneTxt, new Pair(null,_positionTwoTxt));
		_textToNextTextMap.put(_positionTwoTxt, new Pair(_positionOneTxt,_positionThreeTxt));
		_textToNextTextMap.put(_positionThreeTxt, new Pair(_positionTwoTxt,_positionFourTxt));
		_textToNextTextMap.put(_positionFourTxt, new Pair(_positionThreeTxt,_positionFifthTxt));
		_textToNextTextMap.put(_positionFifthTxt, new Pair(_positionFourTxt,_positionSixTxt));
		_textToNextTextMap.put(_positionSixTxt, new Pair(_positionFifthTxt,null));
		
		_resetPasswordBtn.setVisibility(View.INVISIBLE);
		_positionOneTxt.addTextChangedListener(_inputWatcher);
		_positionTwoTxt.addTextChangedListener(_inputWatcher);
		_positionThreeTxt.addTextChangedListener(_inputWatcher);
		_positionFourTxt.addTextChangedListener(_inputWatcher);
		_positionFifthTxt.addTextChangedListener(_inputWatcher);
		_positionSixTxt.addTextChangedListener(_inputWatcher);
		
	}
	
	 /**
	  * One watcher instance serves all six boxes, so onTextChanged cannot tell from its arguments
	  * which box changed; it uses the focused box instead.
	  */
	 TextWatcher _inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// If no box is focused, all three stay null: empty text then does nothing, and longer
			// text skips both branches but still reaches the completeness check.
			EditText curFocusTxt = null;
			EditText prevFocusTxt = null;
			EditText nextFocusTxt = null;
			for (Map.Entry<EditText, Pair<EditText, EditText>> entry : _textToNextTextMap.entrySet()) {
				EditText key = entry.getKey();
				if (key.isFocused()) {
					curFocusTxt = entry.getKey();
					prevFocusTxt = entry.getValue().getFirst();
					nextFocusTxt = entry.getValue().getSecond();
					break;
				}
			}
			// Empty text means the box was cleared, so focus steps back to the previous box with
			// the cursor at its end; in box one nothing moves.
			if(s.toString().isEmpty()){
				//delete
				if(prevFocusTxt != null){
					prevFocusTxt.requestFocus();
					prevFocusTxt.setSelection(prevFocusTxt.getText().length());
				}
			}else{
				// Focus only moves forward once a box holds two characters. Typing 3 into an empty
				// box one leaves focus there; typing 4 next gives s "34", so box one keeps "3" and
				// box two gets "4" and the focus. The watcher is first removed from both boxes so
				// these setText calls do not re-enter this method.
				if(nextFocusTxt !=null && s.length() > 1){
					nextFocusTxt.requestFocus();
					nextFocusTxt.removeTextChangedListener(_inputWatcher);
					curFocusTxt.removeTextChangedListener(_inputWatcher);
					nextFocusTxt.setText(s.subSequence(1,s.length()));
					nextFocusTxt.setSelection(nextFocusTxt.getText().length());
					curFocusTxt.setText(s.subSequence(0, 1));
					nextFocusTxt.addTextChangedListener(_inputWatcher);
					curFocusTxt.addTextChangedListener(_inputWatcher);
				}else if(nextFocusTxt == null && curFocusTxt != null && s.length() > 1){
					curFocusTxt.removeTextChangedListener(_inputWatcher);
					curFocusTxt.setText(s.subSequence(0, 1));
					curFocusTxt.setSelection(curFocusTxt.getText().length());
					curFocusTxt.addTextChangedListener(_inputWatcher);
					// A key typed after the box's digit leaves the PIN unchanged, and it was sent.
					if(start > 0)
						return;
				}
				// This runs after every non-empty change, including a single character typed into
				// an empty box, so filling the sixth box starts a check.
				if(isAllTextFilled()){
					// The PIN is read here on the UI thread and captured, so the runnable on the
					// worker never touches the EditTexts.
					final String enteredPin = getEnteredPin();
					_worker.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							try{
								// Any exception from the call goes to the parent fragment's
								// handleException instead of escaping on the worker.
								ApiServerEngine.getInstance().validateMember(_agent.getId(), enteredPin);
							}catch(Exception e){
								_parentFrag.handleException(e);
							}
						}
					});
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	/**
	 * True only when each of the six boxes holds at least one character.
	 */
	private boolean isAllTextFilled(){
		return (!_positionOneTxt.getText().toString().isEmpty() &&
				!_positionTwoTxt.getText().toString().isEmpty()	&&
				!_positionThreeTxt.getText().toString().isEmpty() &&
				!_positionFourTxt.getText().toString().isEmpty() &&
				!_positionFifthTxt.getText().toString().isEmpty() &&
				!_positionSixTxt.getText().toString().isEmpty());
	}
	
	private String getEnteredPin(){
		return _positionOneTxt.getText().toString()+ _positionTwoTxt.getText().toString()+
				_positionThreeTxt.getText().toString()+ _positionFourTxt.getText().toString()+
				_positionFifthTxt.getText().toString()+ _positionSixTxt.getText().toString();
	}
	
	/**
	 * Called by the exit button.
	 */
	public void dismissDialog(){
		dismiss();
	}
	@Override
	public void onStart() {
		// The observer is added on each start and removed in onStop, so API events reach this
		// dialog only between those two calls.
		ApiObservable.getInstance().addObserver(this);						
		GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_REVERSE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					    InputMethodManager.HIDE_IMPLICIT_ONLY);
		// Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the boxes in this dialog
		// window receive keyboard input.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The boxes are emptied on each start, so digits from an earlier showing do not remain.
		clearInput();
	}
	@Override
	public void onStop() {
		ApiObservable.getInstance().deleteObserver(this);
		GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_NORMAL);
		
		// Focus is cleared before the keyboard is hidden so that no box stays focused after the
		// dialog stops.
		View currentFocus = getWindow().getCurrentFocus();
		if(currentFocus != null){
			currentFocus.clearFocus();
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public synchronized void update(final Observable observable, final Object arg) {
		_parentFrag.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!(observable instanceof ApiObservable))
					return;
				
				ApiEvent event = (ApiEvent)arg;
				ApiEventEnum eventEnum = (ApiEventEnum)event.getEventEnum();
				// Start events are ignored; only finished events are acted on.
				if(event.isStart()){
					return;
				}
				
				// Any failed API event, of whatever kind, clears the boxes so the PIN can be typed
				// again from box one.
				if(!event.isSuccess()){
					clearInput();
					return;
				}
				
				// Only a successful VERIFY_PIN event closes the dialog; other successful events
				// leave it open.
				if(eventEnum.equals(ApiEventEnum.VERIFY_PIN)){
					dismiss();
				}
			}
		});
		
	}
	
	/**
	 * Each setText("") fires the watcher, which can move focus backwards, so box one requests
	 * focus last to end up as the focused box.
	 */
	private void clearInput(){
		_positionOneTxt.setText("");
		_positionTwoTxt.setText("");
		_positionThreeTxt.setText("");
		_positionFourTxt.setText("");
		_positionFifthTxt.setText("");
		_positionSixTxt.setText("");
		_positionOneTxt.requestFocus();
	}
}

/*
 * On-screen keyboard view with an alphanumeric and a numeric layout, fed by EpayEditText. The
 * focused field calls one of the use...Keyboard methods and setInputConnection, and each key press
 * is written through that connection with a click sound and a vibration. A global layout listener
 * tracks the shown state in _isShown instead of reading it from the view.
 * TRANSLATE_ON_KEYBOARD_CHANGE is posted on every visibility flip, and through
 * _triggerKeyboardSwitch and onDraw after a layout swap while the keyboard is visible.
 */
package com.vallanor.Gui.MainAppGui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;

public class EpayKeyboard extends KeyboardView {

    private final float SOUND_VOLUME = 1f;
    private final int VIBRATE_DURATION_IN_MS = 100;

    /**
     * Refers to the field that last gained focus; every key action writes through it.
     */
    private InputConnection _inputConnection;
    private Keyboard _keyboard;
    private Keyboard _numericKeyboard;
    /**
     * _isShown holds the last visibility seen by the layout listener; _triggerKeyboardSwitch asks
     * the next onDraw to post a change event.
     */
    private boolean _isShown, _triggerKeyboardSwitch = false;

    public EpayKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Create a new keyboard object based on the key layout defined
        _keyboard = new Keyboard(context, R.xml.custom_keyboard_layout);
        _numericKeyboard = new Keyboard(context, R.xml.numpad_custom_keyboard_layout);

        // Set keyboard to the KeyboardView
        setKeyboard(_keyboard);
        // Set the preview balloon of the pressed key
        setPreviewEnabled(true);
        // Associate the listener to listen to keyboard events
        setOnKeyboardActionListener(_keyboardActionListener);

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fires only on a flip between GONE and VISIBLE, so repeated layouts in the same
                // state post nothing, and INVISIBLE changes nothing.
                if ((getVisibility() == View.GONE && _isShown)
                        || (getVisibility() == View.VISIBLE && !_isShown)) {
                    GuiObservable.getInstance().stateChanged(null, GuiEventEnum.TRANSLATE_ON_KEYBOARD_CHANGE);
                    EpayKeyboard.this._isShown = (getVisibility() == View.VISIBLE);
                }
            }
        });
    }

    /**
     * Unwraps nested ContextWrappers through getBaseContext until it finds an Activity; returns
     * null for a null context or one that is not a wrapper.
     */
    public Activity getActivity(Context context) {

        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity (((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    @Override
    public boolean isShown () {
        return _isShown;
    }

    private OnKeyboardActionListener _keyboardActionListener = new OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The target is the focused view of the hosting activity's window; a press while the
            // focus is not an EditText does nothing, not even the sound.
            View view = getActivity(EpayKeyboard.this.getContext()).getWindow().getCurrentFocus();
            if (view instanceof EditText) {
                playSoundAndVibrate();
                switch (primaryCode) {
                    // Any code without its own case is inserted as a character.
                    case Keyboard.KEYCODE_DONE: {
                        // enter
                        _inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        HardwareObservable.getInstance().stateChangedEnd(null, HardwareEventEnum.PERFORM_ENTER_FROM_KEYBOARD);
                        // Moving focus forward runs the next EpayEditText's focus listener, which
                        // picks the layout again and replaces the input connection.
                        View next = view.focusSearch(View.FOCUS_FORWARD);
                        if (next != null) {
                            next.requestFocus();
                        }
                        break;
                    }
                    case Keyboard.KEYCODE_DELETE: {
                        // backspace
                        if (TextUtils.isEmpty(_inputConnection.getSelectedText(0))) {
                            // no selected text, just capture backspace key as normal
                            _inputConnection.deleteSurroundingText(1, 0);
                        } else {
                            // clear selected text
                            _inputConnection.commitText("", 1);
                        }
                        break;
                    }
                    case -6: {
                        // Key code -6 commits a fixed string in one step instead of a single
                        // character.
                        _inputConnection.commitText("huat", 1);
                        break;
                    }
                    default: {
                        // Insert character
                        _inputConnection.commitText(String.valueOf((char) primaryCode), 1);
                        break;
                    }
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Called once for each handled key; SOUND_VOLUME 1f is the top of playSoundEffect's 0 to 1
     * range.
     */
    private void playSoundAndVibrate() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Vibrate for 100 milliseconds
        v.vibrate(VIBRATE_DURATION_IN_MS);
        // Play system sound
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, SOUND_VOLUME);
    }

    public void setInputConnection(InputConnection inputConnection) {
        _inputConnection = inputConnection;
    }

    public void useAlphaNumericKeyboard() {
        this.setKeyboard(_keyboard);
        // Records whether the keyboard was visible at the swap, so onDraw posts the change event
        // only when an already shown keyboard changes layout.
        _triggerKeyboardSwitch = _isShown;
    }

    public void useNumericKeyboard() {
        this.setKeyboard(_numericKeyboard);
        _triggerKeyboardSwitch = _isShown;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the swapped layout has been drawn; clearing the flag afterwards sends the
        // event once for each swap.
        if (_triggerKeyboardSwitch) GuiObservable.getInstance().stateChanged(null, GuiEventEnum.TRANSLATE_ON_KEYBOARD_CHANGE);
        _triggerKeyboardSwitch = false;
    }
}

/*
 * Text field that, once a shared EpayKeyboard has been registered, turns off the system soft
 * keyboard and drives that on-screen keyboard instead. Gaining focus picks the alphanumeric or
 * numeric layout from the field's declared input type, shows the keyboard and gives it an input
 * connection to this field. Losing focus hides the keyboard and posts
 * TRANSLATE_ON_KEYBOARD_CHANGE, except when onKeyPreIme has flagged that the back key dropped the
 * focus. setStandardKeyboard must run before fields are inflated, because the constructor makes
 * the check.
 */
package com.vallanor.Gui.MainAppGui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;

public class EpayEditText extends EditText {

    /**
     * Shared by every instance; a field created while it is null keeps the default soft keyboard
     * behaviour and gets no focus listener.
     */
    private static EpayKeyboard _keyboard;
    private boolean _defocusByBackKey = false;

    public EpayEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before setInputType below overwrites it, so the class bits still reflect the type
        // set in the layout.
        final int originalInputType = getInputType();
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (_keyboard != null) {
            setShowSoftInputOnFocus(false);
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // The class bits are masked, e.g. TYPE_CLASS_NUMBER (2) or TYPE_CLASS_PHONE
                        // (3) differs from TYPE_CLASS_TEXT (1), which selects the numeric pad.
                        if ((originalInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                            _keyboard.useAlphaNumericKeyboard();
                        } else {
                            _keyboard.useNumericKeyboard();
                        }
                        // Keyboard already shown: notify so the layout can follow the new keyboard
                        if (_keyboard.isShown()) {
                            GuiObservable.getInstance().stateChanged(null, GuiEventEnum.TRANSLATE_ON_KEYBOARD_CHANGE);
                        }
                        _keyboard.setVisibility(VISIBLE);
                        // A fresh EditorInfo is passed only to obtain a connection; keys pressed
                        // on the custom keyboard are then committed into this field.
                        InputConnection inputConnection = onCreateInputConnection(new EditorInfo());
                        _keyboard.setInputConnection(inputConnection);
                    } else {
                        // Hide keyboard unless focus was lost through the back key
                        if (!_defocusByBackKey) {
                            _keyboard.setVisibility(GONE);
                            GuiObservable.getInstance().stateChanged(null, GuiEventEnum.TRANSLATE_ON_KEYBOARD_CHANGE);
                        }
                        // Cleared on every focus loss, so one back key press affects only a single
                        // transition.
                        _defocusByBackKey = false;
                    }
                }
            });
        }
    }

    public static void setStandardKeyboard(EpayKeyboard keyboard) {
        _keyboard = keyboard;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            _defocusByBackKey = true;
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

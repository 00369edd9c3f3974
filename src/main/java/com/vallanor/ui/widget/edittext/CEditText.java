/*
 * Every constructor runs _init, which sets number input, a length filter, centred and spaced text,
 * and a watcher that calls the listener whenever the text has exactly the code length.
 * setCodeLength changes that length for both the filter and the watcher.
 */
package com.vallanor.ui.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The verification-code box: digits only, at most codeLength (6) of them, shown spaced out.
 * When the last digit is typed the listener receives the whole code.
 */
public class CEditText extends AppCompatEditText {

    public interface OnInputCompleteListener {
        void onInputComplete(String code);
    }

    /**
     * Field initialisers run before the constructor bodies call _init, so the first filter uses 6.
     */
    private int _codeLength = 6;
    private OnInputCompleteListener _listener;

    public CEditText(Context context) {
        super(context);
        _init();
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces every filter already on the box, including one set from XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(_codeLength)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1.0f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires again after any edit that leaves exactly codeLength digits, for example
                // deleting the sixth digit and typing another. With a null listener nothing is
                // called.
                if (s.length() == _codeLength && _listener != null) {
                    _listener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        _listener = listener;
    }

    public void setCodeLength(int codeLength) {
        // Values below 1 become 1, so 0 gives a one-digit box. Text already longer is not cut;
        // only later input is limited.
        _codeLength = Math.max(1, codeLength);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(_codeLength)});
    }
}

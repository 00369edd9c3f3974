package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * STAND-IN for MaterialEditText (com.rengwuxian.materialedittext), served only as an old
 * support-library build. An EditText with the members the app calls: setMaxCharacters sets the
 * limit the field reports as over-long text, which turns the text red while the limit is passed
 * (the real widget also draws a counter).
 */
public class MaterialEditText extends AppCompatEditText {

    private int _maxCharacters;
    private Integer _normalColor;

    public MaterialEditText(Context context) {
        super(context);
        _init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                _checkLength();
            }
        });
    }

    /** 0 means no limit. */
    public void setMaxCharacters(int max) {
        _maxCharacters = Math.max(0, max);
        _checkLength();
    }

    public int getMaxCharacters() {
        return _maxCharacters;
    }

    /** True when a limit is set and the text is longer. */
    public boolean isCharactersCountValid() {
        return _maxCharacters <= 0 || length() <= _maxCharacters;
    }

    private void _checkLength() {
        if (_normalColor == null) {
            _normalColor = getCurrentTextColor();
        }
        setTextColor(isCharactersCountValid() ? _normalColor : Color.RED);
    }
}

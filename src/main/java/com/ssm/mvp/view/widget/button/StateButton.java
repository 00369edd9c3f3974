/*
 * Keeps two backgrounds and swaps them whenever the enabled state changes: _init picks both once
 * the view is built, and setEnabled and setUnableBackgroundColor change state and then call
 * _apply, which sets the one that matches isEnabled().
 */
package com.ssm.mvp.view.widget.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * A rounded button whose background tells enabled from disabled: orange when enabled, grey (or
 * the colour / drawable given to setUnableBackgroundColor) when disabled.
 */
public class StateButton extends AppCompatButton {

    private static final int ENABLED_COLOR = Color.parseColor("#FF9D5F");
    private static final int DISABLED_COLOR = Color.parseColor("#CCCCCC");

    private Drawable _enabledBackground;
    private Drawable _unableBackground;

    public StateButton(Context context) {
        super(context);
        _init();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
        // A background from the layout or style wins over the default rounded one, while the
        // disabled background always starts rounded.
        _enabledBackground = getBackground() != null ? getBackground() : _rounded(ENABLED_COLOR);
        _unableBackground = _rounded(DISABLED_COLOR);
        // Set after the super constructor has read the attributes, so it replaces any textColor
        // given in the layout.
        setTextColor(Color.WHITE);
        _apply();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _apply();
    }

    /**
     * The disabled background: a colour value, or a colour or drawable resource id.
     */
    public void setUnableBackgroundColor(int colorOrRes) {
        Drawable drawable = null;
        // The top byte 0x7f marks an app resource id, so any other value is used directly as a
        // colour.
        if ((colorOrRes >>> 24) == 0x7f) {
            try {
                String type = getResources().getResourceTypeName(colorOrRes);
                drawable = "color".equals(type) ? _rounded(ContextCompat.getColor(getContext(), colorOrRes))
                        : ContextCompat.getDrawable(getContext(), colorOrRes);
            } catch (Resources.NotFoundException ignored) {
                // When no such resource exists, drawable stays null and the int is used as a
                // colour after all, as with a colour whose alpha byte is 0x7f.
                drawable = null;
            }
        }
        _unableBackground = drawable != null ? drawable : _rounded(colorOrRes);
        _apply();
    }

    private void _apply() {
        // A setEnabled that runs before _init has filled the fields leaves the background alone.
        if (_enabledBackground == null) {
            return;
        }
        setBackground(isEnabled() ? _enabledBackground : _unableBackground);
    }

    private GradientDrawable _rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Corners of 24 dp, turned into pixels for the screen density; at density 2.0 that is a 48
        // px radius.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        return drawable;
    }
}

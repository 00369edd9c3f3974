/*
 * Linear layout subclass with no behavior of its own; the one- and two-argument constructors chain
 * down to the three-argument one, which passes attributes and default style straight to
 * LinearLayout.
 */
package com.vallanor.ui.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class UpDownTextView extends LinearLayout
{
    public UpDownTextView(Context context)
    {
        this(context, null);
    }

    public UpDownTextView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UpDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}

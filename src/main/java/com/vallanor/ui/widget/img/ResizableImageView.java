/*
 * Image view subclass that adds no behavior of its own; the one- and two-argument constructors
 * chain down to the three-argument one, which passes straight to AppCompatImageView.
 */
package com.vallanor.ui.widget.img;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizableImageView extends AppCompatImageView
{
    public ResizableImageView(Context context)
    {
        this(context, null);
    }

    public ResizableImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}

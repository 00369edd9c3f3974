package com.ssm.mvp.view.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A bottom-bar tab: a radio button whose icon and text sit one above the other (set in the
 * layout with drawableTop and a null button).
 */
public class SiteImgRadioButton extends AppCompatRadioButton {

    public SiteImgRadioButton(Context context) {
        super(context);
    }

    public SiteImgRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteImgRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

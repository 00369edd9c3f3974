/*
 * Moves focus to the layout's first direct EditText child when the layout itself is tapped, so a
 * tap near a form field still focuses it. Every constructor runs the same init, which installs the
 * click handler.
 */
package com.vallanor.Util.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class AutoFocusRelativeLayout extends RelativeLayout {

    public AutoFocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public AutoFocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoFocusRelativeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setClickable(true);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int childCount = getChildCount();
                // Only direct children are scanned, in child order; an EditText inside a nested
                // group is not found, and when there is none nothing happens.
                for (int i = 0; i < childCount; ++i) {
                    View child = getChildAt(i);
                    if (child instanceof EditText) {
                        child.requestFocus();
                        break;
                    }
                }
            }
        });
    }
}

package com.vallanor.ui.widget.like;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A two-state icon button (like, follow). A tap flips the state with a short pop and tells the
 * listener; setChecked changes the state without telling it. Checked tints the icon red and
 * sets the selected state (so a selector drawable can switch icons); unchecked tints it grey.
 */
public class ShineButton extends AppCompatImageView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    private static final int CHECKED_COLOR = Color.parseColor("#FF5A5F");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");

    private boolean _checked;
    private OnCheckedChangeListener _listener;

    public ShineButton(Context context) {
        super(context);
        _init();
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public ShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
        setClickable(true);
        super.setOnClickListener(v -> {
            setChecked(!_checked);
            _pop();
            if (_listener != null) {
                _listener.onCheckedChanged(this, _checked);
            }
        });
        _apply();
    }

    public void setChecked(boolean checked) {
        _checked = checked;
        _apply();
    }

    public boolean isChecked() {
        return _checked;
    }

    public void setOnCheckStateChangeListener(OnCheckedChangeListener listener) {
        _listener = listener;
    }

    private void _apply() {
        setSelected(_checked);
        setColorFilter(_checked ? CHECKED_COLOR : NORMAL_COLOR, PorterDuff.Mode.SRC_IN);
    }

    private void _pop() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }
}

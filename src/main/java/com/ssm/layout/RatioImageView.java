/*
 * An image view that can take its height from its width through a fixed ratio and darkens its
 * picture while a finger is down. The ratio comes from a style attribute or setRatio; 0 keeps
 * normal measuring.
 */
package com.ssm.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ssm.image_load.R;

/**
 * 按比例显示的ImageView，按下时变暗
 */
public class RatioImageView extends androidx.appcompat.widget.AppCompatImageView {
    public float ratio = 0.0F;

    public RatioImageView(Context context) {
        this(context, null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0.0f);
        a.recycle();

    }

    /**
     * 按照比例显示
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width divided by ratio and forced exactly: width 300 with ratio 1.5 gives 200.
        heightMeasureSpec = ratio != 0.0f ?
                MeasureSpec
                        .makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // mutate gives this view its own drawable state, so the gray filter does not
                    // reach other views sharing the same drawable.
                    drawable = drawable.mutate();
                    // Multiplying by gray darkens every pixel; up or cancel removes the filter
                    // again.
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable = drawable.mutate();
                    drawable.clearColorFilter();
                }
                break;
            }
        }
        // The event still goes to the base class, so clicks and their listeners keep working.
        return super.onTouchEvent(event);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}

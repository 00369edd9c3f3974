/*
 * Horizontal row of round indicator dots drawn on the canvas, one per count, with the dot at
 * currentIndex in selectedColor and the rest in normalColor. Colors, dot size and alignment come
 * from XML attributes in the two-argument constructor. Count is set through setIndicatorCount, and
 * setCurrentIndicator records the new index and then sends message 18 to an IndicatorHandler built
 * around this view.
 */
package com.vallanor.ui.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.vallanor.R;

import d.d.g.c.c.IndicatorHandler;

public class IndicatorView extends LinearLayout
{
    public int normalColor = Color.rgb(0x00, 0x00, 0x00);
    public int selectedColor = Color.rgb(0x00, 0x00, 0x00);
    public int dotSpacing = 0;

    public int alignment = 0;
    public int count = 0;
    public int currentIndex = 0;

    @SuppressLint("HandlerLeak")
    public Handler handler = new IndicatorHandler(this);

    public int dpToPx(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5, which truncates to 8.
        return (int) (dp * (displayMetrics.density) + 0.5f);
    }

    public IndicatorView(Context context)
    {
        super(context);
        // With no attributes, dotSpacing stays 0, so each dot's rectangle is empty until the field
        // is set.
        setWillNotDraw(false);
    }

    public IndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A LinearLayout skips onDraw unless told otherwise; the dots are drawn there.
        setWillNotDraw(false);

        if (null != attrs) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            normalColor = a.getColor(R.styleable.IndicatorView_indicatorNormalColor, Color.rgb(0x00, 0x00, 0x00));
            selectedColor = a.getColor(R.styleable.IndicatorView_indicatorSelectedColor, Color.rgb(0x00, 0x00, 0x00));
            // The spacing is read as a plain dp integer and converted; it serves both as each
            // dot's diameter and as the gap between dots.
            dotSpacing = dpToPx(context, a.getInt(R.styleable.IndicatorView_indicatorSpacing, 0));
            // Alignment 0 centers, 1 aligns left and 2 aligns right; any other value keeps the
            // centered position computed before the switch.
            alignment = a.getInt(R.styleable.IndicatorView_indicatorAlignment, 0);
            a.recycle();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas)
    {
        // Padding is fixed at 0, so the view's own padding does not shift the dots.
        int paddingLeft = 0;
        int paddingTop = 0;
        int contentWidth = getWidth();
        int contentHeight = getHeight();

        // Each dot takes one spacing of width plus one of gap, minus the trailing gap: count 3 and
        // spacing 10 give 3*20-10 = 50 px.
        int dotTotalWidth = count * 2 * dotSpacing - dotSpacing;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (i == currentIndex)
                    paint.setColor(selectedColor);
                else
                    paint.setColor(normalColor);

                // With width 200, a 50 px row and spacing 10, the centered dot 1 starts at 75 + 20
                // = 95.
                int left = paddingLeft + (contentWidth - dotTotalWidth) / 2 + i * 2 * dotSpacing;
                switch (alignment) {
                    case 0:
                        left = paddingLeft + (contentWidth - dotTotalWidth) / 2 + i * 2 * dotSpacing;
                        break;
                    case 1:
                        left = paddingLeft + i * 2 * dotSpacing;
                        break;
                    case 2:
                        left = paddingLeft + (contentWidth - dotTotalWidth) + i * 2 * dotSpacing;
                        break;
                }

                // Each dot is a dotSpacing square, centered vertically, that bounds the oval.
                int top = paddingTop + (contentHeight - dotSpacing) / 2;
                int right = left + dotSpacing;
                int bottom = top + dotSpacing;

                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawOval(rectF, paint);
            }
        }
    }

    public void setCurrentIndicator(int currentIndex)
    {
        this.currentIndex = currentIndex;
        // No invalidate happens here directly; any redraw has to come from the handler's response
        // to message 18.
        handler.sendEmptyMessage(18);
    }

    public void setIndicatorCount(int count)
    {
        // The new count does not request a redraw; it is used the next time onDraw runs.
        this.count = count;
    }
}

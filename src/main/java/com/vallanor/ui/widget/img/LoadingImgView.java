/*
 * Image view that paints a translucent light-gray overlay rising from its bottom edge in
 * proportion to a progress fraction. Callers push the fraction through setProgress, which
 * schedules a redraw, and onDraw draws the image first and then the overlay unless hidden is set.
 */
package com.vallanor.ui.widget.img;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LoadingImgView extends AppCompatImageView
{
    /**
     * When true, onDraw shows only the image; setting it does not trigger a redraw by itself.
     */
    public boolean hidden = false;

    public Paint paint;
    public float progress;

    public LoadingImgView(Context context)
    {
        this(context, null);
    }

    public LoadingImgView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadingImgView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        // Alpha is set after the color because setColor replaces the alpha with the color's own,
        // which for LTGRAY is opaque.
        paint.setAlpha(100);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (hidden)
            return;
        // fill from the bottom up to the current progress
        float p = getHeight() * progress;
        // With height 200 and progress 0.25, p is 50 and the rectangle spans y 150 to 200.
        canvas.drawRect(0, getHeight() - p, getWidth(), getHeight(), paint);
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
        // postInvalidate queues the redraw on the UI thread, so this can be called from a worker
        // thread.
        postInvalidate();
    }
}

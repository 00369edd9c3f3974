/*
 * A plain View that fills itself white and draws a one-pixel gray frame at the size cached in
 * onMeasure. It also keeps an OnPasswordSixListener supplied through setOnPasswordSixListener;
 * this class only stores the listener and never calls it.
 */
package com.fentavel.sdk.pin.pinpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PinPadLayoutView extends View {

    private Paint linePaint = new Paint();
    private Paint pwPaint = new Paint();
    private int mWidth;
    private int mHeight;
    private int mStrokeWidth = 1;
    protected OnPasswordSixListener onPasswordSixListener;


    protected PinPadLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    protected PinPadLayoutView(Context context) {
        this(context, null);
    }

    protected PinPadLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        pwPaint.setColor(Color.parseColor("#000000"));
        pwPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so drawBorder can use the measured bounds.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);

    }

    /**
     * 绘制外边框
     */
    private void drawBorder(Canvas canvas) {
        // Filling first puts the frame on top of the white, and each redraw clears whatever was
        // drawn before.
        canvas.drawColor(Color.WHITE);
        linePaint.setColor(Color.parseColor("#a2a6ab"));
        linePaint.setStrokeWidth(mStrokeWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // A one-pixel stroke is centred on its path, so the lines at 0 and at mWidth or mHeight
        // fall half outside the view. The rectangle inset to mWidth-1 and mHeight-1 keeps a full
        // frame inside the view.
        canvas.drawLine(0, 0, 0, mHeight, linePaint);
        canvas.drawLine(mWidth, 0, mWidth, mHeight, linePaint);
        canvas.drawLine(0, 0, mWidth, 0, linePaint);
        canvas.drawLine(0, mHeight, mWidth, mHeight, linePaint);
        canvas.drawRect(0, 0, mWidth - 1, mHeight - 1, linePaint);


    }

    protected void setOnPasswordSixListener(OnPasswordSixListener onPasswordSixListener) {
        this.onPasswordSixListener = onPasswordSixListener;
    }

    protected interface OnPasswordSixListener {
        void isSix(String string);
    }
}

/*
 * An EditText that paints a PIN box of maxLength slots: a gray border, thin dividers between slots
 * and one filled dot for each stored digit. The digits live in password, apart from the EditText's
 * own text. setPassword edits that buffer and invalidates, and onDraw then repaints everything
 * from it using the size cached in onMeasure. maxLength is set only by the (Context, byte)
 * constructor, so the other constructors leave it 0 and no digit can be added.
 */
package com.fentavel.sdk.pin.pinpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinPadInputView extends EditText {

    /**
     * Slot count: it caps the length of password and sets both the dot spacing and the divider
     * positions.
     */
    private byte maxLength;
    private Paint linePaint = new Paint();
    private Paint pwPaint = new Paint();
    /**
     * Holds the entered digits as characters; getPassword returns a String copy of them.
     */
    private StringBuffer password = new StringBuffer();
    private int mWidth = 0;
    private int mHeight = 0;
    private int cornerRadius = 0;
    private int mStrokeWidth = 1;


    protected PinPadInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected PinPadInputView(Context context, byte maxLength) {
        this(context, null);
        this.maxLength = maxLength;
    }

    protected PinPadInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        pwPaint.setColor(Color.parseColor("#3e3e3e"));
        pwPaint.setAntiAlias(true);
        pwPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawCuttingLine(canvas);
        drawPassWord(password, canvas);
    }

    private void drawPassWord(StringBuffer password, Canvas canvas) {
        for (int i = 0; i < password.length(); i++) {
            // Dot i sits at the centre of slot i, computed in integer math. With mWidth 601,
            // stroke 1 and maxLength 6, i=0 gives 600*1/12=50 and i=1 gives 600*3/12=150. The
            // radius is a tenth of the height.
            canvas.drawCircle((mWidth - mStrokeWidth) * (2 * i + 1) / (2 * maxLength), (mHeight - mStrokeWidth) / 2, mHeight / 10, pwPaint);
        }
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas) {

        linePaint.setColor(Color.parseColor("#acacac"));
        linePaint.setStrokeWidth(mStrokeWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // With cornerRadius 0 the four edges meet at the corners; the right and bottom lines are
        // pulled in by the stroke width so they stay inside the view.
        canvas.drawLine(cornerRadius, 0, mWidth - cornerRadius - mStrokeWidth, 0, linePaint);
        canvas.drawLine(0, cornerRadius, 0, mHeight - cornerRadius, linePaint);
        canvas.drawLine(mWidth - mStrokeWidth, cornerRadius, mWidth - mStrokeWidth, mHeight - cornerRadius, linePaint);
        canvas.drawLine(cornerRadius, mHeight - mStrokeWidth, mWidth - cornerRadius, mHeight - mStrokeWidth, linePaint);


    }

    //画细线
    private void drawCuttingLine(Canvas canvas) {
        linePaint.setColor(Color.parseColor("#d9d9d9"));
        linePaint.setStrokeWidth(1);

        linePaint.setAntiAlias(true);

        // Dividers are drawn only for six slots or fewer; a longer box shows dots but no dividers.
        if (maxLength <= 6) {
            for (int i = 1; i < maxLength; i++) {
                canvas.drawLine(mWidth * i / maxLength, 0, mWidth * i / maxLength, mHeight - 2, linePaint);
            }
        }


    }

    protected String getPassword() {
        return password.toString();
    }

    // -1 removes the last digit, any other value is appended
    protected void setPassword(int number) {

        if (number == -1) {
            if (password.length() != 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else {
            // The cap counts characters, so a value such as 12 appends two characters in one call.
            if (password.length() < maxLength) {
                password.append(number);
            }
        }

        // Forces onDraw so the dots match the buffer after each add or delete.
        invalidate();
    }


}

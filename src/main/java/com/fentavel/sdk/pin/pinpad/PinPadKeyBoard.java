/*
 * A self-drawn 4x4 keypad. The left three columns of the top three rows show key[0..8], and the
 * middle two cells of the bottom row show key[9]. The bottom-left cell is a red cancel key, and
 * the right column is split into a yellow backspace key above and a blue confirm key below. A
 * touch-down hit-tests its point into a cell code held in select and redraws with that cell
 * shaded. The matching touch-up posts the code to handler, which passes it to
 * onKeyBoardClickLitener, clears select and redraws after 50 ms. The listener gets the cell code,
 * not the digit printed on that cell.
 */
package com.fentavel.sdk.pin.pinpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class PinPadKeyBoard extends View {
    private Paint textPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint linePaint2 = new Paint();
    private Paint backspacePaint = new Paint();
    private Paint labelPaint = new Paint();
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Cell code of the key held down, or SELECT_NUMBER when none is held; it is set on touch-down,
     * read on touch-up and reset by handler.
     */
    private int select = SELECT_NUMBER;
    /**
     * No-key marker; getNumber never returns -2, so it cannot be mistaken for a real cell code.
     */
    private static final int SELECT_NUMBER = -2;
    private static final int SELECT_STATE = 1;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SELECT_STATE) {
                // A release with no recorded press is dropped. Any other code, including -4 for a
                // point outside every key, reaches the listener, so the listener must be set
                // first.
                if (msg.arg1 != SELECT_NUMBER) {
                    onKeyBoardClickLitener.getNumber(msg.arg1);
                }
                select = SELECT_NUMBER;
                // select is cleared before the delayed redraw, so the shading stays until about 50
                // ms after the release is handled.
                postInvalidateDelayed(50);
            }
        }
    };
    /**
     * Digit labels: cell i shows key[i], so the array needs at least ten entries. Only the
     * (Context, byte[]) constructor sets it.
     */
    byte[] key;

    protected PinPadKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected PinPadKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected PinPadKeyBoard(Context context, byte[] key) {
        super(context);
        this.key = key;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        textPaint.setColor(Color.BLACK);
        // Sizes follow the measured height in integer division; a 720-pixel height gives text size
        // 80 and label size 65.
        textPaint.setTextSize(mHeight / 9);
        textPaint.setAntiAlias(true);

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(0.6f);
        linePaint.setStyle(Paint.Style.FILL);

        linePaint2.setStrokeWidth(4);
        linePaint2.setColor(Color.BLACK);
        linePaint2.setStyle(Paint.Style.FILL);
        linePaint2.setAntiAlias(true);

        backspacePaint.setStrokeWidth(2);
        backspacePaint.setColor(Color.WHITE);
        backspacePaint.setStyle(Paint.Style.FILL);
        backspacePaint.setAntiAlias(true);

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(mHeight / 11);
        labelPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        linePaint.setColor(Color.parseColor("#d2d6db"));
        if (select < 9 && select >= 0) {
            // The shaded cell is column select%3 and row select/3, each a quarter of the view. For
            // example, select 4 shades from (1+W/4, 1+H/4) to (W/2, H/2).
            canvas.drawRect(1 + mWidth * ((select + 1 - 1) % 3) / 4f, 1 + mHeight * ((select + 1 - 1) / 3) / 4f, mWidth * ((select + 1 - 1) % 3 + 1) / 4f, mHeight * ((select + 1 - 1) / 3 + 1) / 4f, linePaint);
        } else if (select == 9) {
            // Cell 9 is shaded from the left edge, but the red cancel rectangle drawn later covers
            // the first quarter, leaving only the two-cell 9 key shaded. Codes 10, 11 and -1 get
            // no shade.
            canvas.drawRect(mWidth * 0f, 1 + mHeight * 3f / 4, mWidth * 3f / 4, mHeight, linePaint);
        }
        linePaint.setColor(Color.parseColor("#8c8c8c"));
        canvas.drawLine(mWidth - 1, 0, mWidth - 1, mHeight, linePaint);
        canvas.drawLine(0, mHeight - 1, mWidth, mHeight - 1, linePaint);
        for (int i = 0; i < 9; i++) {
            if (i < 4) {
                // The vertical line at W/2 stops at 3H/4 because key 9 spans the two middle bottom
                // cells.
                if (i == 2) {
                    canvas.drawLine(mWidth * i / 4, 0, mWidth * i / 4, mHeight * 3 / 4, linePaint);
                } else {
                    canvas.drawLine(mWidth * i / 4, 0, mWidth * i / 4, mHeight, linePaint);
                }
            }
            if (i < 4) {
                // The horizontal lines at H/4 and 3H/4 stop at 3W/4, since the right column holds
                // two half-height keys divided only by the line at H/2.
                if (i == 1 || i == 3) {
                    canvas.drawLine(0, mHeight * i / 4, mWidth * 3 / 4, mHeight * i / 4, linePaint);
                } else {
                    canvas.drawLine(0, mHeight * i / 4, mWidth, mHeight * i / 4, linePaint);
                }
            }
            // X runs W/8, 3W/8 and 5W/8 for columns 0 to 2, and Y runs H/8, 3H/8 and 5H/8 for rows
            // 0 to 2, which are the cell centres. The W/48 and H/24 shifts move the glyph's
            // baseline point so the digit sits roughly centred on them.
            canvas.drawText(String.valueOf(key[i]), mWidth * (3 + (i % 3 - 1) * 2) / 8f - mWidth * 1 / 48, mHeight * (1 + i / 3 * 2) / 8f + mHeight / 24, textPaint);
        }
        // key[9] is placed at W/2, the middle of its two-cell key.
        canvas.drawText(String.valueOf(key[9]), mWidth / 2 - mWidth * 1 / 64, mHeight * 7 / 8 + mHeight / 24, textPaint);

        linePaint.setColor(Color.parseColor("#FF0000"));
        canvas.drawRect(1, 1 + mHeight * 3 / 4, mWidth / 4, mHeight - 1, linePaint);

        linePaint.setColor(Color.parseColor("#FFCC33"));
        canvas.drawRect(1 + mWidth * 3 / 4, 1, mWidth - 1, mHeight / 2 - 1, linePaint);

        linePaint.setColor(Color.parseColor("#0066FF"));
        canvas.drawRect(1 + mWidth * 3 / 4, 1 + mHeight / 2, mWidth - 1, mHeight - 1, linePaint);

        if (Locale.getDefault().toString().contains(Locale.CHINESE.getLanguage())) {
            canvas.drawText("确认", 5 + mWidth * 13 / 16, mHeight * 13 / 16 - mHeight * 1 / 24, labelPaint);
            canvas.drawText("取消", mWidth * 1 / 16, mHeight * 7 / 8 + mHeight / 24, labelPaint);
        } else {
            // labelPaint is shared across draws, so its size is put back after the English labels
            // are drawn.
            labelPaint.setTextSize(mHeight / 13);
            canvas.drawText("CONFIRM", mWidth * 13 / 16 - mWidth * 1 / 24, mHeight * 13 / 16 - mHeight * 1 / 24, labelPaint);
            canvas.drawText("CANCEL", mWidth * 1 / 16 - mWidth * 1 / 24, mHeight * 7 / 8 + mHeight / 24, labelPaint);
            labelPaint.setTextSize(mHeight / 11);

        }

        // backspace symbol on the top-right key
        canvas.drawLine(mWidth * 54f / 63f, mHeight * 2 / 8, mWidth * 0.8809524f, mHeight * 0.21527778f, backspacePaint);
        canvas.drawLine(mWidth * 0.8809524f, mHeight * 0.21527778f, mWidth * 0.92857146f, mHeight * 0.21527778f, backspacePaint);
        canvas.drawLine(mWidth * 54f / 63f, mHeight * 2 / 8, mWidth * 0.8809524f, mHeight * 0.2847222f, backspacePaint);
        canvas.drawLine(mWidth * 0.8809524f, mHeight * 0.2847222f, mWidth * 0.92857146f, mHeight * 0.2847222f, backspacePaint);
        canvas.drawLine(mWidth * 0.92857146f, mHeight * 0.21527778f, mWidth * 0.92857146f, mHeight * 0.2847222f, backspacePaint);
        // These two diagonals draw an X inside the outline, each end moved W/84 in from the
        // outline's top or bottom edge.
        canvas.drawLine(mWidth * 0.8928572f, mHeight * 0.21527778f + mWidth * 1f / 84, mWidth * 0.9166667f, mHeight * 0.2847222f - mWidth * 1f / 84, backspacePaint);
        canvas.drawLine(mWidth * 0.8928572f, mHeight * 0.2847222f - mWidth * 1f / 84, mWidth * 0.9166667f, mHeight * 0.21527778f + mWidth * 1f / 84, backspacePaint);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The code is fixed at touch-down; moves go to the superclass, so sliding onto
                // another key still reports the first one.
                select = getNumber(event.getX(), event.getY());

                postInvalidate();

                // Returning true claims the gesture, so the later ACTION_UP is delivered here.
                return true;
            case MotionEvent.ACTION_UP:
                Message message = new Message();
                message.what = SELECT_STATE;
                message.arg1 = select;
                handler.sendMessage(message);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Maps a point to a cell code using quarter bands, each including its lower bound and
     * excluding its upper one. The regions don't overlap, so the order of checks doesn't matter.
     * For example, x=0.3W and y=0.6H fall in column 1, row 2, which returns 7.
     */
    private int getNumber(float x, float y) {
        if (x >= mWidth * 0 && x < mWidth * 0.25f) {
            if (y >= mHeight * 0 && y < mHeight * 0.25f) {
                return 0;
            }
        }
        if (x >= mWidth * 0.25f && x < mWidth * 0.5f) {
            if (y >= mHeight * 0 && y < mHeight * 0.25f) {
                return 1;
            }
        }
        if (x >= mWidth * 0.5f && x < mWidth * 0.75f) {
            if (y >= mHeight * 0 && y < mHeight * 0.25f) {
                return 2;
            }
        }
        if (x >= mWidth * 0 && x < mWidth * 0.25f) {
            if (y >= mHeight * 0.25f && y < mHeight * 0.5f) {
                return 3;
            }
        }
        if (x >= mWidth * 0.25f && x < mWidth * 0.5f) {
            if (y >= mHeight * 0.25f && y < mHeight * 0.5f) {
                return 4;
            }
        }
        if (x >= mWidth * 0.5f && x < mWidth * 0.75f) {
            if (y >= mHeight * 0.25f && y < mHeight * 0.5f) {
                return 5;
            }
        }
        if (x >= mWidth * 0 && x < mWidth * 0.25f) {
            if (y >= mHeight * 0.5f && y < mHeight * 0.75f) {
                return 6;
            }
        }
        if (x >= mWidth * 0.25f && x < mWidth * 0.5f) {
            if (y >= mHeight * 0.5f && y < mHeight * 0.75f) {
                return 7;
            }
        }
        if (x >= mWidth * 0.5f && x < mWidth * 0.75f) {
            if (y >= mHeight * 0.5f && y < mHeight * 0.75f) {
                return 8;
            }
        }
        // Key 9 covers both middle bottom cells, with x running from W/4 to 3W/4.
        if (x >= mWidth * 0.25f && x < mWidth * 0.75f) {
            if (y >= mHeight * 0.75f && y < mHeight * 1) {
                return 9;
            }
        }
        if (x >= mWidth * 0 && x < mWidth * 0.25f) {
            if (y >= mHeight * 0.75f && y < mHeight * 1) {
                return 10;
            }
        }
        // The right column's lower half gives 11, and the upper half (checked below) gives -1.
        if (x >= mWidth * 0.75f && x < mWidth) {
            if (y >= mHeight * 0.5f && y < mHeight) {
                return 11;
            }
        }

        if (x >= mWidth * 0.75f && x < mWidth) {
            if (y >= mHeight * 0 && y < mHeight * 0.5f) {
                return -1;
            }
        }
        // Points outside every region, such as x exactly equal to mWidth or a negative coordinate,
        // return -4.
        return -4;
    }


    /**
     * 设置接口
     */
    protected void setOnKeyBoardClickLitener(OnKeyBoardClickLitener onKeyBoardClickLitener) {
        this.onKeyBoardClickLitener = onKeyBoardClickLitener;
    }

    public OnKeyBoardClickLitener onKeyBoardClickLitener;

    /**
     * Receives the codes 0 to 11, -1 or -4 produced by getNumber.
     */
    protected interface OnKeyBoardClickLitener {
        void getNumber(int number);
    }
}

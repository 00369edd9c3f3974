/*
 * Draws a loading indicator as a grid of rounded squares, by default 4 columns by 3 rows, where
 * one square at a time tips about its bottom-left corner and back, then hands off to the next
 * square. init builds the children and two animations per child from style attributes. onMeasure
 * both sizes the view and places each square, so onLayout stays empty. When the view gets a size,
 * onSizeChanged starts the first square of the last row. Each forward end posts the same square's
 * backward animation, and each backward end posts the forward animation of the square computeIndex
 * picks, so the chain runs until cancelAnimations empties the lists. Grid settings are static, so
 * every instance shares the last values read.
 */
package com.ssm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ssm.loading_library.R;

import java.util.ArrayList;
import java.util.List;

public class SquareLoading extends ViewGroup {
    /**
     * Static, so init in one instance changes the grid of every other instance.
     */
    public static int squareColor = Color.WHITE;
    public static int squareSize = 36;
    public static int squareCorner = 8;
    public static int dividerSize = 8;
    public static int columnCount = 4;
    public static int rowCount = 3;
    /**
     * Derived values: (3 - 1) * 4 = 8 and 4 - 1 = 3 with the defaults; init recomputes them only
     * when attributes are given.
     */
    public static int lastRowStart = 8;
    public static int lastColumn = 3;
    /**
     * Set by onMeasure to center the grid when the view is larger than its content size.
     */
    public static int offsetY = 0;
    public static int offsetX = 0;

    /**
     * One animation per child, at the same index as the child it drives.
     */
    public List<RotateAnimation> forwardRotateAnims = new ArrayList<>();
    public List<RotateAnimation> backwardRotateAnims = new ArrayList<>();

    public SquareLoading(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Out-of-range indexes, including every index after cancelAnimations clears the list, start
     * nothing.
     */
    public final void startForwardAnimation(int childIndex) {
        if (forwardRotateAnims != null && forwardRotateAnims.size() > childIndex) {
            getChildAt(childIndex).startAnimation(forwardRotateAnims.get(childIndex));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Content size leaves half a square of margin on each side; defaults give 36 * 5 + 8 * 3 =
        // 204 wide and 36 * 4 + 8 * 2 = 160 high.
        width = squareSize * (columnCount + 1) + dividerSize * (columnCount - 1);
        height = squareSize * (rowCount + 1) + dividerSize * (rowCount - 1);

        // AT_MOST keeps the content size even when it exceeds the limit.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = width;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // EXACTLY takes the larger of the given size and the content size.
            if (sizeWidth < width) {
                width = width;
            } else {
                width = sizeWidth;
            }
        } else {
            // UNSPECIFIED takes whatever size the spec carries.
            width = sizeWidth;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = height;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            if (sizeHeight < height) {
                height = height;
            } else {
                height = sizeHeight;
            }
        } else {
            height = sizeHeight;
        }

        offsetY = 0;
        offsetX = 0;
        // Example: an exact width of 300 gives offsetX = (300 - 204) / 2 = 48.
        if (height > (rowCount + 1) * squareSize + (rowCount - 1) * dividerSize) {
            offsetY = (height - ((rowCount + 1) * squareSize + (rowCount - 1) * dividerSize)) / 2;
        }

        if (width > (columnCount + 1) * squareSize + (columnCount - 1) * dividerSize) {
            offsetX = (width - ((columnCount + 1) * squareSize + (columnCount - 1) * dividerSize)) / 2;
        }

        for (int i = 0; i < getChildCount(); i++) {
            // Column is i % columnCount and row is i / columnCount; with defaults child 5 lands at
            // left = top = 36 + 8 + 36 = 80 before offsets.
            int left = (i % columnCount) * squareSize + (i % columnCount) * dividerSize + squareSize;
            int top = (i / columnCount) * squareSize + (i / columnCount) * dividerSize + squareSize;
            View child = getChildAt(i);
            child.layout(left + offsetX, top + offsetY, left + squareSize + offsetX, top + squareSize + offsetY);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Children are already placed in onMeasure.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // start the chain from the first square of the last row
        if (this.getChildCount() > 0) {
            startForwardAnimation(lastRowStart);
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        // Clears any squares so the grid is rebuilt from the current settings.
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }

        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareLoading);

            squareColor = typedArray.getColor(R.styleable.SquareLoading_squareColor, Color.WHITE);
            // Defaults are pixel values, used as-is when the attribute is absent.
            squareSize = typedArray.getDimensionPixelSize(R.styleable.SquareLoading_squareSize, 36);
            squareCorner = typedArray.getDimensionPixelSize(R.styleable.SquareLoading_squareCorner, 8);
            dividerSize = typedArray.getDimensionPixelSize(R.styleable.SquareLoading_dividerSize, 8);

            int cc = typedArray.getInteger(R.styleable.SquareLoading_xCount, 4);
            int rc = typedArray.getInteger(R.styleable.SquareLoading_yCount, 3);
            // A count outside 2 to 6 keeps the previous static value, which may come from another
            // instance rather than the default.
            if (cc >= 2 && cc <= 6) {
                columnCount = cc;
            }
            if (rc >= 2 && rc <= 6) {
                rowCount = rc;
            }
            typedArray.recycle();

            // Must follow the counts so computeIndex and onSizeChanged see the new grid shape.
            lastRowStart = (rowCount - 1) * columnCount;
            lastColumn = columnCount - 1;
        }

        // A single drawable instance is set on all squares.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(squareColor);
        drawable.setSize(squareSize, squareSize);
        drawable.setCornerRadius(squareCorner);

        //add square to viewGroup
        for (int i = 0; i < rowCount * columnCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(drawable);
            addView(iv);
        }

        //init animations
        for (int i = 0; i < getChildCount(); i++) {
            // The four-argument constructor uses absolute pixels, so the pivot is each square's
            // bottom-left corner; -90 turns it counter-clockwise.
            RotateAnimation forwardRotateAnim = new RotateAnimation(0f, -90f, 0f, squareSize);
            forwardRotateAnim.setDuration(300);
            // Keeps the square turned after the forward turn, until the backward animation turns
            // it back.
            forwardRotateAnim.setFillAfter(true);
            forwardRotateAnim.setInterpolator(new DecelerateInterpolator());
            // Each listener keeps its square's index so it knows where the chain continues.
            forwardRotateAnim.setAnimationListener(new forwardAnimationListener(i));
            forwardRotateAnims.add(forwardRotateAnim);

            RotateAnimation backwardRotateAnim = new RotateAnimation(-90f, 0f, 0f, squareSize);
            backwardRotateAnim.setDuration(300);
            backwardRotateAnim.setFillAfter(true);
            backwardRotateAnim.setInterpolator(new DecelerateInterpolator());
            backwardRotateAnim.setAnimationListener(new backwardAnimationListener(i));
            backwardRotateAnims.add(backwardRotateAnim);
        }
    }

    public final void startForwardDelayed(final int childIndex, int delay) {
        // Even with zero delay the start is posted, so it runs after the current animation
        // callback returns.
        postDelayed(() -> startForwardAnimation(childIndex), delay);
    }

    public final void startBackwardDelayed(final int childIndex, int delay) {
        postDelayed(() -> {
            // After cancelAnimations the list is empty, so a pending post does nothing.
            if (backwardRotateAnims != null && backwardRotateAnims.size() > childIndex) {
                getChildAt(childIndex).startAnimation(backwardRotateAnims.get(childIndex));
            }
        }, delay);
    }

    /**
     * Forward maps a square to the one above it. From the top row it wraps to the last row, one
     * column to the right. With defaults the chain runs 8→4→0→9→…→3, and the top-right square
     * starts it again at 8, so it loops. Backward is the inverse mapping: 9→0, 0→4 and 8→3.
     */
    public final int computeIndex(boolean isForward, int childIndex) {
        int index = 0;
        if (isForward) {
            if (childIndex == lastColumn) {
                index = lastRowStart;
            } else if (childIndex < columnCount) {
                // Example with defaults: 2 maps to 9 + 2 = 11.
                index = (lastRowStart + 1) + childIndex;
            } else {
                index = childIndex - columnCount;
            }
        } else {
            if (childIndex == lastRowStart) {
                index = lastColumn;
            } else if (childIndex > lastRowStart) {
                index = childIndex - (lastRowStart + 1);
            } else {
                index = childIndex + columnCount;
            }
        }
        return index;
    }

    /**
     * Turns a finished forward flip into the backward flip of the same square.
     */
    private class forwardAnimationListener implements Animation.AnimationListener {
        private int childIndex;

        public forwardAnimationListener(int childIndex) {
            this.childIndex = childIndex;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startBackwardDelayed(childIndex, 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Advances the chain: after a square returns flat, the next square in the forward order
     * starts.
     */
    private class backwardAnimationListener implements Animation.AnimationListener {
        private int childIndex;

        public backwardAnimationListener(int childIndex) {
            this.childIndex = childIndex;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Example with defaults: after square 3 returns, square 8 starts again, closing the
            // loop.
            startForwardDelayed(computeIndex(true, childIndex), 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Inflation path: attributes from the layout drive the grid shape.
     */
    public SquareLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Stops the chain by cancelling every animation and clearing both lists, so later starts find
     * nothing to run.
     */
    public void cancelAnimations() {
        cancelAnimationList(forwardRotateAnims);
        cancelAnimationList(backwardRotateAnims);
    }

    public final void cancelAnimationList(List<RotateAnimation> list) {
        if (list != null) {
            for (RotateAnimation item : list) {
                item.cancel();
            }
            // Clearing lets the size checks in the start methods reject any start still queued.
            list.clear();
        }
    }
}

/*
 * Reserves DIVIDER_PX at the bottom of each item (vertical) or at its right (any other orientation
 * value) through getItemOffsets. onDraw then paints that strip; it runs before the items are drawn
 * and covers every attached child, the last one included.
 */
package com.ssm.mvp.view.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A 1 px divider of the given colour between list rows: below each row for a vertical list
 * (orientation RecyclerView.VERTICAL, 1), right of each item for a horizontal one.
 */
public class RecViewItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_PX = 1;

    private final int _orientation;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecViewItemDecoration(int orientation, int color) {
        _orientation = orientation;
        _paint.setColor(color);
        _paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (_orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, DIVIDER_PX);
        } else {
            outRect.set(0, 0, DIVIDER_PX, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Children of a RecyclerView carry RecyclerView.LayoutParams, so the cast holds. Their
            // margins count because the reserved offset lies outside the margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (_orientation == RecyclerView.VERTICAL) {
                // A child whose bottom is 200 with bottomMargin 8 gets a line from y 208 to 209.
                // The line spans the list width less its left and right padding.
                int top = child.getBottom() + params.bottomMargin;
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + DIVIDER_PX, _paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, parent.getPaddingTop(), left + DIVIDER_PX, parent.getHeight() - parent.getPaddingBottom(), _paint);
            }
        }
    }
}

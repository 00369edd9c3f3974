/*
 * Splits each gap of spacing px between the two cells beside it, so every column keeps the same
 * width. The column is position % spanCount, which assumes each item fills one span.
 */
package com.ssm.mvp.view.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacing px between the cells of a grid of spanCount columns; with includeEdge the
 * outer edges get the same gap.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int _spanCount;
    private final int _spacing;
    private final boolean _includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        // At least 1, so the % and / below never divide by zero.
        _spanCount = Math.max(1, spanCount);
        _spacing = spacing;
        _includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % _spanCount;
        if (_includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and 10/30,
            // so each inner gap is 10+20 = 30.
            outRect.left = _spacing - column * _spacing / _spanCount;
            outRect.right = (column + 1) * _spacing / _spanCount;
            if (position < _spanCount) {
                outRect.top = _spacing;
            }
            outRect.bottom = _spacing;
        } else {
            // Without edges, the same grid gives 0/20, 10/10 and 20/0: the inner gaps stay 30 and
            // the outer sides get none.
            outRect.left = column * _spacing / _spanCount;
            outRect.right = _spacing - (column + 1) * _spacing / _spanCount;
            if (position >= _spanCount) {
                outRect.top = _spacing;
            }
        }
    }
}

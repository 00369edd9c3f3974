package com.ssm.mvp.view.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around list rows: left and right get horizontal px, and each row but the first gets
 * vertical px above it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int _horizontal;
    private final int _vertical;

    public SpaceItemDecoration(int horizontal, int vertical) {
        _horizontal = horizontal;
        _vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = _horizontal;
        outRect.right = _horizontal;
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? _vertical : 0;
    }
}

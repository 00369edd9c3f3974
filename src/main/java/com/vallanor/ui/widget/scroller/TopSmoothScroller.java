/*
 * A RecyclerView smooth scroller that stops with the target item's top or left edge aligned to the
 * list's start, in vertical and horizontal lists alike.
 */
package com.vallanor.ui.widget.scroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {
    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START; // 关键点
    }

    @Override
    public int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}

/*
 * A NestedScrollView with over-scroll effects turned off that registers itself as its own
 * scroll-change listener. Its onScrollChange and setOnScrollViewListener bodies are empty, so
 * scrolling triggers no extra work.
 */
package com.vallanor.ui.widget.scroller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * Simple ScrollView
 */

public class SimpleScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {

    public interface OnScrollViewListener {

    }

    public void setOnScrollViewListener(OnScrollViewListener scrollViewListener) {
    }


    public SimpleScrollView(@NonNull Context context) {
        super(context, null, 0);
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
        // NestedScrollView holds a single scroll-change listener, so a caller setting another one
        // replaces this view as the listener.
        setOnScrollChangeListener(this);
    }

    public SimpleScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
        setOnScrollChangeListener(this);
    }

    public SimpleScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
        setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }
}

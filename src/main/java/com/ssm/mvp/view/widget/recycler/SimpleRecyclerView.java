/*
 * Passes each of RecyclerView's three constructors through and adds no behaviour, so it lays out,
 * scrolls and recycles exactly as RecyclerView does.
 */
package com.ssm.mvp.view.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain RecyclerView for lists inside a refresh layout.
 */
public class SimpleRecyclerView extends RecyclerView {

    public SimpleRecyclerView(Context context) {
        super(context);
    }

    /**
     * This is the form layout inflation calls when the view is declared in XML.
     */
    public SimpleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

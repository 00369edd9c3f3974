/*
 * An ExpandableListView that measures the full height of its rows instead of a scrolling viewport,
 * so every expanded group and child is laid out when the list sits inside another scrolling
 * container.
 */
package com.vallanor.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class SimpleExpandableListView extends ExpandableListView {

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a measure spec,
        // and with AT_MOST the list takes as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public SimpleExpandableListView(Context context) {
        super(context);
    }

    public SimpleExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}

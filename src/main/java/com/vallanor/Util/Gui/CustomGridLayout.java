/*
 * Sizes every item's height so the grid's rows fill the RecyclerView's height. With a row count it
 * allows vertical scrolling and divides the height by that count; otherwise scrolling is off and
 * the height is split among all rows the items need. Horizontal scrolling is never allowed.
 */
package com.vallanor.Util.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomGridLayout extends GridLayoutManager {

	private boolean _verticalScrollAllowed = false;
	private int _rowCount;

	public CustomGridLayout(Context context, int spanCount) {
		super(context, spanCount);
	}

	public CustomGridLayout(Context context, int spanCount, int rowCount) {
		super(context, spanCount);
		_verticalScrollAllowed = true;
		_rowCount = rowCount;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
		return spanLayoutSize(params);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(Context context,
			AttributeSet attrs) {
		RecyclerView.LayoutParams retParams = super.generateLayoutParams(
				context, attrs);
		return spanLayoutSize(retParams);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		RecyclerView.LayoutParams retParams = super.generateLayoutParams(lp);
		return spanLayoutSize(retParams);
	}

	private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams layoutParams) {
		// With 900 px of vertical space, 3 columns and 10 items, the no-scroll branch uses ceil(10
		// / 3) = 4 rows and 225 px per item; the fixed branch with a row count of 4 also gives
		// 225.
		if (_verticalScrollAllowed)
			layoutParams.height = Math.round(getVerticalSpace() / _rowCount);
		else
			layoutParams.height = (int) Math.round(getVerticalSpace()
					/ Math.ceil((double) getItemCount() / getSpanCount()));

		return layoutParams;
	}

	@Override
	public boolean canScrollVertically() {
		return _verticalScrollAllowed;
	}

	private int getVerticalSpace() {
		return getHeight() - getPaddingBottom() - getPaddingTop();
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}
}

/*
 * Makes one TextView per string, places the views left to right in rows that wrap when the next
 * label would pass the right padding, and toggles a label's selection on tap. The selection is
 * kept twice: as positions in _selected and as each child's selected state. The selected state
 * picks the background and text color. Positions are checked against the child count, so setLabels
 * must come before setSelects or taps. The listener hears only taps, never setSelects.
 */
package com.ssm.label;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text labels laid out in wrapping rows; tapping a label selects or deselects it (any number can
 * be selected). Selected labels are orange, others grey.
 */
public class LabelsView extends ViewGroup {

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private final List<String> _labels = new ArrayList<>();
    /**
     * Positions are kept in the order they were selected, not sorted; getSelectLabels sorts a
     * copy.
     */
    private final List<Integer> _selected = new ArrayList<>();
    private OnLabelSelectChangeListener _listener;
    /**
     * Gap in pixels (10dp) between labels in a row and between rows, used alike by measuring and
     * layout.
     */
    private final int _spacing;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _spacing = _dp(10);
    }

    public void setLabels(List<String> labels) {
        _labels.clear();
        // The selection is cleared with the views, so no position is left pointing at a removed
        // child.
        _selected.clear();
        removeAllViews();
        if (labels == null) {
            return;
        }
        _labels.addAll(labels);
        for (int i = 0; i < _labels.size(); i++) {
            // A child's index equals its index in _labels, which _setSelected relies on when it
            // reads both by position.
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(_labels.get(i));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setGravity(Gravity.CENTER);
            label.setPadding(_dp(14), _dp(6), _dp(14), _dp(6));
            label.setBackground(_background());
            // The first matching state set wins, so selected text is white and the empty set,
            // matching any state, gives grey.
            label.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{Color.WHITE, Color.parseColor("#666666")}));
            // A tap flips the label's current selection and notifies the listener.
            label.setOnClickListener(v -> _setSelected(position, !_selected.contains(position), true));
            addView(label);
        }
    }

    public List<String> getLabels() {
        return Collections.unmodifiableList(_labels);
    }

    /** The positions of the selected labels, in ascending order. */
    public List<Integer> getSelectLabels() {
        List<Integer> result = new ArrayList<>(_selected);
        Collections.sort(result);
        return result;
    }

    /** Selects exactly the given positions; positions outside the labels are ignored. */
    public void setSelects(int... positions) {
        // Iterates a copy because _setSelected removes from _selected, and passes false so the
        // listener is not called.
        for (Integer position : new ArrayList<>(_selected)) {
            _setSelected(position, false, false);
        }
        if (positions != null) {
            for (int position : positions) {
                _setSelected(position, true, false);
            }
        }
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        _listener = listener;
    }

    private void _setSelected(int position, boolean select, boolean notify) {
        // Out-of-range positions are ignored, including every position before setLabels adds
        // children.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        boolean was = _selected.contains(position);
        // Already in the wanted state means no change and no callback, so a position repeated in
        // setSelects is added once.
        if (was == select) {
            return;
        }
        if (select) {
            _selected.add(position);
        } else {
            // Boxing is needed: remove(int) would remove by index instead of the value.
            _selected.remove(Integer.valueOf(position));
        }
        TextView label = (TextView) getChildAt(position);
        label.setSelected(select);
        if (notify && _listener != null) {
            _listener.onLabelSelectChange(label, _labels.get(position), select, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A label wraps only when the row already holds one, so a label wider than maxWidth
            // still gets a row of its own. Example with spacing 30 and maxWidth 300: widths 120,
            // 120 fit as 120+30+120=270; a third of 100 gives 270+30+100=400, so it wraps and
            // height grows by the row height plus 30.
            if (!unbounded && lineWidth > 0 && lineWidth + _spacing + w > maxWidth) {
                height += lineHeight + _spacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? _spacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
            widest = Math.max(widest, lineWidth);
        }
        // Adds the last row's height; with no children the height is the vertical padding alone.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // With a bounded width the whole spec size is used; when unspecified, the widest row plus
        // padding.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, since x is left padding plus the row so far plus one
            // spacing, so rows here match the measured height.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + _spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + _spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private StateListDrawable _background() {
        StateListDrawable states = new StateListDrawable();
        // The selected state is added first because a StateListDrawable takes the first match, and
        // the empty set matches any state.
        states.addState(new int[]{android.R.attr.state_selected}, _rounded(Color.parseColor("#FF9D5F")));
        states.addState(new int[]{}, _rounded(Color.parseColor("#F0F0F0")));
        return states;
    }

    private GradientDrawable _rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(_dp(16));
        return drawable;
    }

    private int _dp(float value) {
        // The cast truncates the converted pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

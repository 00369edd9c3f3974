/*
 * Builds a horizontal field from a weighted name label and a fixed arrow, and the whole layout is
 * clickable. A tap runs _toggle, which either closes an open list or builds a new RecyclerView and
 * focusable PopupWindow from a copy of the items. Picking an entry sets the label, closes the
 * popup and passes on only the type id. _popup is shared state: setItemsData, remove, selection
 * and detaching from the window all close it through _dismissPopup, which also clears the
 * reference.
 */
package com.vallanor.ui.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.adapter.recview.DropdownRecViewAdapter;
import com.vallanor.bean.FeedbackTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down field: shows the chosen feedback type's name with an arrow; a tap opens the list
 * of types (DropdownRecViewAdapter) under it, and choosing one shows its name and reports its id.
 * Until items are set, the first one given is the shown choice.
 */
public class XCDropDownLayout extends LinearLayout {

    public interface OnDropdownSelectedListener {
        void onDropdownSelected(int typeId);
    }

    private final TextView _selectedText;
    private final List<FeedbackTypeBean> _items = new ArrayList<>();
    /**
     * Null, or the last popup created, which an outside touch may already have closed.
     */
    private PopupWindow _popup;
    private OnDropdownSelectedListener _listener;

    public XCDropDownLayout(Context context) {
        this(context, null);
    }

    public XCDropDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCDropDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = _dp(10);
        _selectedText = new TextView(context);
        _selectedText.setTextColor(Color.parseColor("#333333"));
        _selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        _selectedText.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 gives the label all the space the arrow leaves, which keeps the
        // arrow at the right edge.
        addView(_selectedText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView arrow = new TextView(context);
        arrow.setText("\u25BE");
        arrow.setTextColor(Color.parseColor("#999999"));
        arrow.setPadding(padding, padding, padding, padding);
        addView(arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> _toggle());
    }

    public void setOnDropdownSelectedListener(OnDropdownSelectedListener listener) {
        _listener = listener;
    }

    /** Replaces the choices; the first is shown as chosen. */
    public void setItemsData(List<FeedbackTypeBean> items) {
        _items.clear();
        if (items != null) {
            _items.addAll(items);
        }
        // An empty list shows a blank label. Showing the first item does not call the listener.
        _selectedText.setText(_items.isEmpty() ? "" : _items.get(0).getFeed_name());
        _dismissPopup();
    }

    /** Closes the open list, if any (called when the screen goes). */
    public void remove() {
        _dismissPopup();
    }

    private void _toggle() {
        // Checks isShowing because a popup closed by an outside touch is still referenced, and the
        // next tap then opens a new one.
        if (_popup != null && _popup.isShowing()) {
            _dismissPopup();
            return;
        }
        if (_items.isEmpty()) {
            return;
        }
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets its own copy of the items, not _items itself.
        DropdownRecViewAdapter adapter = new DropdownRecViewAdapter(getContext(), new ArrayList<>(_items));
        adapter.setOnDropdownSelectedListener((typeName, typeId) -> {
            _selectedText.setText(typeName);
            _dismissPopup();
            if (_listener != null) {
                _listener.onDropdownSelected(typeId);
            }
        });
        list.setAdapter(adapter);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(1, Color.parseColor("#DDDDDD"));
        list.setBackground(background);
        // Matches the field's width once it is laid out. Before that getWidth is 0 and the popup
        // wraps its content. Being focusable lets the back key close it.
        _popup = new PopupWindow(list, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background to close on outside touches on older platforms. A
        // transparent one keeps the list's own border visible.
        _popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _popup.setOutsideTouchable(true);
        _popup.showAsDropDown(this);
    }

    private void _dismissPopup() {
        if (_popup != null) {
            if (_popup.isShowing()) {
                _popup.dismiss();
            }
            _popup = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing first keeps the popup from staying on screen anchored to a view that is gone.
        _dismissPopup();
        super.onDetachedFromWindow();
    }

    private int _dp(float value) {
        // For example, 10 dp on a density-2.0 screen gives 20 px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

/*
 * A vertical layout that shows text capped at a set number of lines, with a state label that
 * expands or collapses it when tapped. The constructor reads the styled attributes, inflates the
 * text view and the label, and fills in default label strings. onClick toggles the line limit by
 * checking which string the label currently shows. setViewText must be called to supply the
 * content; it also applies the colour and width settings read in the constructor.
 */
package com.ssm.mvp.view.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ssm.mvp.R;

import base.ui.view.widget.text.expand.PreDrawListener;
import base.ui.view.widget.text.expand.TextMovementMethod;

/**
 * @desc: the view of expand textview
 */

public class ExpandTextView extends LinearLayout implements View.OnClickListener {

    //文本显示行数
    public int showLines;
    //全部
    public String wholeStr;
    //伸缩
    public String retractStr;
    //文本点击时的选中颜色
    public int selectorColor = Color.GRAY;
    //伸缩文本基准控件
    public TextView expandTv;
    //伸缩文本状态(点击可隐藏)
    public TextView expandState;
    //状态文字颜色
    public int stateTextColor = Color.BLACK;
    //伸缩文本控件的宽度
    public int maxWidth = 0;
    //文字颜色
    public int textColor = Color.parseColor("#5C5C5C");

    public ExpandTextView(Context context) {
        this(context, null, 0);
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView);
        // When the attribute is absent the limit defaults to 3 lines.
        showLines = a.getInteger(R.styleable.ExpandTextView_Expand_showLines, 3);
        wholeStr = a.getString(R.styleable.ExpandTextView_Expand_whole_str);
        retractStr = a.getString(R.styleable.ExpandTextView_Expand_retract_str);
        selectorColor = a.getColor(R.styleable.ExpandTextView_Expand_selector_color, selectorColor);
        maxWidth = a.getDimensionPixelSize(R.styleable.ExpandTextView_Expand_maxWidth, maxWidth);
        textColor = a.getColor(R.styleable.ExpandTextView_Expand_textColor, textColor);
        stateTextColor = a.getColor(R.styleable.ExpandTextView_Expand_state_textColor, this.stateTextColor);
        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
        //通过布局加载进来
        View view = LayoutInflater.from(context).inflate(R.layout.base_expand_textview, this);
        expandTv = view.findViewById(R.id.base_expand_tv);
        expandState = view.findViewById(R.id.base_expand_state);
        // A value of 0 or less leaves the line limit the inflated layout gives the text view.
        if (showLines > 0){
            expandTv.setMaxLines(showLines);
        }

        expandState.setOnClickListener(this);
        expandTv.setOnClickListener(this);

        // A missing attribute makes getString return null, and an empty one is treated the same
        // way; both fall back to the bundled string resource.
        if (wholeStr == null || TextUtils.isEmpty(wholeStr)) {
            wholeStr = context.getString(R.string.whole_str);
        }
        if (retractStr == null || TextUtils.isEmpty(retractStr)) {
            retractStr = context.getString(R.string.retract_str);
        }
        expandState.setTextColor(this.stateTextColor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_expand_tv) {

        } else if (v.getId() == R.id.base_expand_state) {
            // The label text is the only state used here. If it reads wholeStr, trimmed, the text
            // is expanded to Integer.MAX_VALUE lines and the label switches to retractStr. Any
            // other label text, including the layout's initial text, collapses back to showLines.
            if (expandState.getText().toString().trim().equals(wholeStr)) {
                expandTv.setMaxLines(Integer.MAX_VALUE);
                expandState.setText(retractStr);
                setExpand(true);
            } else {
                expandTv.setMaxLines(showLines);
                expandState.setText(wholeStr);
                setExpand(false);
            }
        }
    }

    /**
     * Set only through setExpand, which onClick calls after each toggle, so it mirrors the last
     * tap on the label.
     */
    public boolean isExpanded;

    public void setExpand(boolean isExpanded) {
        this.isExpanded=isExpanded;
    }
    public TextView getBase_expand_tv(){
        return expandTv;
    }

    /**
     * 设置显示内容
     */
    public void setViewText(final CharSequence content) {
        // Each call registers one more pre-draw listener on the text view, and each listener is
        // handed this whole view.
        expandTv.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        // A width of 0, the default, means no width cap is applied.
        if (maxWidth != 0) {
            expandTv.setMaxWidth(maxWidth);
        }
        expandTv.setTextColor(textColor);
        expandTv.setText(content);

        // The movement method is built with the pressed-state colour read from the attributes.
        expandTv.setMovementMethod(new TextMovementMethod(selectorColor));
    }

    public void setOnTextViewClickListener(OnTextViewClickListener onTextViewClickListener){
    }
    public interface OnTextViewClickListener{
    }

    public void setExpandStatusListener(ExpandStatusListener expandStatusListener){
    }
    public interface ExpandStatusListener{
    }


}

/*
 * Builds a reusable title bar with a left image and text, a centered title, and a right text and
 * image, all inflated from a fixed layout. The constructor applies any custom XML attributes to
 * those child views once. After construction, callers change the same child views through the
 * public fields, getters and setters, which set text, size, visibility, click listeners and
 * background on them directly. Text and listener setters ignore a null or zero argument and keep
 * the current value.
 */
package com.ssm.mvp.view.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.ssm.mvp.R;

/**
 * ToolBar封装
 */
public class BaseToolBar extends RelativeLayout {
    public ImageView leftImage, rightImage;
    public RelativeLayout toolbarLayout;
    public TextView leftText, rightText, midText;
    /**
     * Fallback alpha for the title when the midTextAlpha attribute gives no float; setMidTextAlpha
     * later replaces it without touching midText's current alpha.
     */
    public float midTextAlpha = 1.0f;

    public BaseToolBar(Context context) {
        this(context, null);
    }

    public BaseToolBar(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr means no theme attribute supplies default styling, so only
        // values written in the layout XML are read.
        this(context, attrs, 0);
    }

    public BaseToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true adds the layout's children to this view and returns
        // this view itself, so the lookups below search this toolbar's own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.base_toolbar, this, true);
        leftImage = view.findViewById(R.id.toolbar_left_image);
        leftText = view.findViewById(R.id.toolbar_left_text);
        midText = view.findViewById(R.id.toolbar_title_text);
        rightText = view.findViewById(R.id.toolbar_right_text);
        rightImage = view.findViewById(R.id.toolbar_right_image);
        toolbarLayout = view.findViewById(R.id.toolbar_layout);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseToolBar);
        // getIndexCount counts only attributes that actually carry a value, so the loop touches
        // just those set in XML and leaves every other child at its layout default.
        int index = typedArray.getIndexCount();
        for (int i = 0; i < index; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.BaseToolBar_leftImage) {
                leftImage.setImageDrawable(typedArray.getDrawable(attr));

            } else if (attr == R.styleable.BaseToolBar_leftImageVisiable) {
                applyVisibility(typedArray, leftImage, attr);

            } else if (attr == R.styleable.BaseToolBar_leftText) {
                leftText.setText(typedArray.getString(attr));

            } else if (attr == R.styleable.BaseToolBar_leftTextFontSize) {
                // getDimensionPixelSize has already turned a value such as 15sp into pixels, so
                // the size is applied in PX to avoid scaling it a second time; sp_15 is only the
                // fallback.
                leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr,
                        (int) getResources().getDimension(R.dimen.sp_15)));

            } else if (attr == R.styleable.BaseToolBar_leftTextColor) {
                leftText.setTextColor(typedArray.getColor(attr, Color.WHITE));
            } else if (attr == R.styleable.BaseToolBar_leftTextVisibale) {
                applyVisibility(typedArray, leftText, attr);
            } else if (attr == R.styleable.BaseToolBar_midText) {
                midText.setText(typedArray.getString(attr));
            } else if (attr == R.styleable.BaseToolBar_midTextVisiable) {
                applyVisibility(typedArray, midText, attr);

            } else if (attr == R.styleable.BaseToolBar_midTextFontSize) {
                midText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr,
                        (int) getResources().getDimension(R.dimen.sp_18)));

            } else if (attr == R.styleable.BaseToolBar_midTextFontColor) {
                midText.setTextColor(typedArray.getColor(attr, Color.WHITE));

            } else if (attr == R.styleable.BaseToolBar_midTextAlpha) {
                // The alpha goes straight onto the view; the midTextAlpha field is only the
                // fallback here and is not updated from the attribute.
                midText.setAlpha(typedArray.getFloat(attr, midTextAlpha));

            } else if (attr == R.styleable.BaseToolBar_rightImage) {
                rightImage.setImageDrawable(typedArray.getDrawable(attr));

            } else if (attr == R.styleable.BaseToolBar_rightImageVisible) {
                applyVisibility(typedArray, rightImage, attr);

            } else if (attr == R.styleable.BaseToolBar_rightText) {
                rightText.setText(typedArray.getString(attr));

            } else if (attr == R.styleable.BaseToolBar_rightTextFontSize) {
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr,
                        (int) getResources().getDimension(R.dimen.sp_15)));

            } else if (attr == R.styleable.BaseToolBar_rightTextColor) {
                rightText.setTextColor(typedArray.getColor(attr, Color.WHITE));

            } else if (attr == R.styleable.BaseToolBar_rightTextVisible) {
                applyVisibility(typedArray, rightText, attr);
            } else if (attr == R.styleable.BaseToolBar_titleBarBackground) {
                // base_title_background is used only when the attribute is not a resource
                // reference; the same id is then set on both the inner toolbarLayout and this
                // outer view.
                int background = typedArray.getResourceId(attr, R.drawable.base_title_background);
                toolbarLayout.setBackgroundResource(background);
                setBackgroundResource(background);
            }
        }
        // Recycling returns the TypedArray to the framework's pool, so it must not be read after
        // this point.
        typedArray.recycle();
    }

    /**
     * true makes target VISIBLE, and false makes it GONE, so the view gives up its space in the
     * RelativeLayout instead of leaving a blank gap.
     */
    public final void applyVisibility(TypedArray typedArray, View target, int attr) {
        boolean isVisibale = typedArray.getBoolean(attr, false);
        target.setVisibility(isVisibale ? VISIBLE : GONE);
    }

    public ImageView getLeftImageView() {
        return leftImage;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getMidText() {
        return midText;
    }

    /**
     * Returns the stored value, which can differ from midText's actual alpha once the XML
     * attribute or setMidTextAlpha has changed one but not the other.
     */
    public float getMidTextAlpha() {
        return midTextAlpha;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * 设置左边的图片
     */
    public void setLeftDrawable(int resid) {
        if (leftImage != null) {
            leftImage.setImageResource(resid);
        }
    }

    public void setLeftImageOnClickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so this method cannot remove a listener that is already set
        // on leftImage.
        if (onClickListener != null) {
            leftImage.setOnClickListener(onClickListener);
        }
    }

    public void setLeftImageVisible(boolean isVisible) {
        // false uses GONE, the same as applyVisibility, so the slot collapses instead of staying
        // blank.
        leftImage.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setLeftText(String content) {
        // A null string leaves the current text in place; pass an empty string to clear it.
        if (content != null) {
            leftText.setText(content);
        }
    }

    public void setLeftText(@StringRes int content) {
        // 0 is never a valid resource id, so it is skipped instead of making the lookup fail.
        if (content != 0) {
            leftText.setText(content);
        }
    }

    public void setLeftTextOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            leftText.setOnClickListener(onClickListener);
        }
    }

    public void setLeftTextSize(int textSize) {
        if (leftText != null) {
            // Unlike the XML path, textSize is taken as sp here, so setLeftTextSize(15) gives
            // 15sp, scaled by the user's font setting.
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setLeftTextVisible(boolean isVisible) {
        leftText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setMidTextAlpha(float alpha) {
        // Only records the value for getMidTextAlpha; midText's on-screen alpha is left unchanged.
        this.midTextAlpha = alpha;
    }

    public void setRightDrawable(int resId) {
        if (rightImage != null) {
            rightImage.setImageResource(resId);
        }
    }

    public void setRightImageOnClickListener(OnClickListener onClickListener) {
        // As with the left image, a null listener is ignored and any existing one stays.
        if (onClickListener != null) {
            rightImage.setOnClickListener(onClickListener);
        }
    }

    public void setRightImageVisible(boolean isVisible) {
        rightImage.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setRightText(String content) {
        if (content != null) {
            rightText.setText(content);
        }
    }

    public void setRightText(@StringRes int content) {
        if (content != 0) {
            rightText.setText(content);
        }
    }

    public void setRightTextOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            rightText.setOnClickListener(onClickListener);
        }
    }

    public void setRightTextSize(int size) {
        if (rightText != null) {
            // size is in sp, so the same number can render larger than an XML value given in px.
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setRightTextVisible(boolean isVisible) {
        rightText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTitleBarBackground(@ColorInt int color) {
        // Colors this outer view only; a background set on toolbarLayout through the
        // titleBarBackground attribute stays in place on the inner layout.
        setBackgroundColor(color);
    }

    public void setTitleText(String content) {
        if (content != null) {
            midText.setText(content);
        }
    }

    public void setTitleText(@StringRes int content) {
        // A zero id is skipped and the current title stays.
        if (content != 0) {
            midText.setText(content);
        }
    }

    public void setTitleTextSize(int size) {
        if (midText != null) {
            // Uses sp, like the left and right size setters.
            midText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}

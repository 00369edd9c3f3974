/*
 * A ViewFlipper that cycles through its child views on a timer, keeping a generic list of messages
 * alongside them. The constructor reads the style attributes for the interval, the animation
 * length, the text size and colour, and the direction. It then sets the flip interval and loads
 * one in and one out animation chosen by the direction. getPosition relies on each child carrying
 * its index as an Integer tag.
 */
package com.ssm.mvp.view.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;

import com.ssm.mvp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑马灯翻滚控件
 *
 */
public class MarqueeView<T> extends ViewFlipper {

    //显示的文本列表
    public List<T> messages;

    //文本滚动的时间间隔
    public int interval = 3000;
    //切换动画的时长
    public int animDuration = 1000;

    //文本的样式
    public int textSize = 14;
    public int textColor = 0xFF000000;
    /**
     * Stays 0 (bottom in, top out) unless the direction attribute is present.
     */
    public int direction = 0;

    public void setMessages(List<T> messages) {
        // Stores the given list reference as is, replacing the empty list created in the
        // constructor.
        this.messages = messages;
    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as an empty list, so getMessages does not return null unless setMessages is given
        // null.
        messages = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, 0, 0);
        interval = a.getInteger(R.styleable.MarqueeViewStyle_mvInterval, interval);
        a.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        animDuration = a.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        boolean singleLine = a.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        if (a.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            textSize = (int) a.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            // Turns the pixel dimension into sp, rounding to nearest. For example, 42 px at a
            // scaledDensity of 3 gives 14 + 0.5, which truncates to 14.
            textSize = (int) (textSize / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        }

        textColor = a.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        Typeface typeface = null;
        // A resource id of 0 means no font attribute was given, so typeface stays null.
        int font = a.getResourceId(R.styleable.MarqueeViewStyle_mvFont, 0);
        if (font != 0) {
            typeface =  ResourcesCompat.getFont(context, font);
        }
        int gravity = a.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);


        int inAnim, outAnim;
        if (a.hasValue(R.styleable.MarqueeViewStyle_mvDirection)) {
            direction = a.getInt(R.styleable.MarqueeViewStyle_mvDirection, direction);
            // The mapping is 0 bottom in and top out, 1 top in and bottom out, 2 right in and left
            // out, 3 left in and right out. Any other value falls back to the pair used for 0.
            switch (direction) {
                case 0:
                    inAnim = R.anim.anim_bottom_in;
                    outAnim = R.anim.anim_top_out;
                    break;
                case 1:
                    inAnim = R.anim.anim_top_in;
                    outAnim = R.anim.anim_bottom_out;
                    break;
                case 2:
                    inAnim = R.anim.anim_right_in;
                    outAnim = R.anim.anim_left_out;
                    break;
                case 3:
                    inAnim = R.anim.anim_left_in;
                    outAnim = R.anim.anim_right_out;
                    break;
                default:
                    inAnim = R.anim.anim_bottom_in;
                    outAnim = R.anim.anim_top_out;
                    break;
            }
        } else {
            inAnim = R.anim.anim_bottom_in;
            outAnim = R.anim.anim_top_out;
        }

        a.recycle();
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(context, inAnim);
        // Overrides whatever duration the animation resource declares, so both directions animate
        // for animDuration ms.
        animIn.setDuration(animDuration);
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(context, outAnim);
        animOut.setDuration(animDuration);
        setOutAnimation(animOut);
    }

    /**
     * 获取当前显示的View对应的位置
     *
     * @return 当前子View的位置
     */
    public int getPosition() {
        // This needs a current child whose tag is an Integer. With no children getCurrentView is
        // null and the call throws, and a tag of another type fails the cast.
        return (int) getCurrentView().getTag();
    }

    /**
     * 获取滚动消息的集合
     *
     * @return 滚动消息的集合
     */
    public List<T> getMessages() {
        return messages;
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    }

    public interface OnItemClickListener {
    }

}

/*
 * A NestedScrollView with an elastic pull at its edges. When a vertical drag goes on while the
 * scroll position is at the top or bottom, the first child is laid out shifted by half the finger
 * movement. On release the child animates back to the bounds saved when the pull began.
 * onInterceptTouchEvent takes drags past the touch slop from the children, onTouchEvent feeds each
 * event to handleTouch, and originalRect holds the resting bounds during a pull. Over-scroll
 * effects are off, automatic scrolling to a focused child is disabled, and scroll-change
 * notifications are skipped at the bottom.
 */
package com.vallanor.ui.widget.scroller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class ObservableScrollView extends NestedScrollView {

    public interface OnScrollViewListener {

    }

    /**
     * Set only in onFinishInflate, so a view built in code keeps it null and handleTouch never
     * runs.
     */
    public View contentView;

    // 触发移动事件的最小距离
    public int mTouchSlop;
    /**
     * Raw screen Y of the last ACTION_DOWN, used by onInterceptTouchEvent to measure drag
     * distance.
     */
    public int lastRawY;

    // 移动View时的手指的Y坐标
    public float lastTouchY;

    public Rect originalRect = new Rect();
    /**
     * False until the first ACTION_MOVE of a gesture and reset on up or cancel. This lets the
     * first move drop its delta, because lastTouchY still holds the previous gesture's value.
     */
    public boolean isPulling = false;

    public void setOnScrollViewListener(OnScrollViewListener scrollViewListener) {
    }

    public ObservableScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
    }

    public ObservableScrollView(Context context) {
        super(context, null, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Animates back only when originalRect was recorded, meaning a pull actually moved
                // the child.
                if (isMoved()) {
                    resetPosition();
                }
                isPulling = false;
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // Positive when the finger moves up.
                int deltaY = (int) (lastTouchY - currentY);
                if (!isPulling) {
                    // 首次进入不记录垂直偏移
                    deltaY = 0;
                }
                lastTouchY = currentY;
                if (isAtEdge()) {
                    // 判断是否移动到了边界
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }
                    // The child moves by half the delta, against its sign. If the finger moves
                    // down 10px, deltaY is -10 and the top and bottom both go down 5px. Integer
                    // division truncates, so a 1px move shifts nothing.
                    contentView.layout(contentView.getLeft(), contentView.getTop() - (deltaY / 2),
                            contentView.getRight(), contentView.getBottom() - (deltaY / 2));
                }
                isPulling = true;
                break;
            default:
        }
    }

    /**
     * 判断是否到达底部或者顶部
     *
     * @return boolean
     */
    public boolean isAtEdge() {
        // 1，通过getHeight()获得View的原始高度
        // 2，getScrollY()，获得ScrollView滑出屏幕外面高度的距离
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        // For example, a child 1500px tall in a 1000px view gives an offset of 500, so scrollY 0
        // or 500 counts as an edge. A child shorter than the view gives a negative offset, so only
        // scrollY 0 matches.
        return (scrollY == 0 || scrollY == offset);
    }

    /**
     * 是否已经移动了contentView
     */
    public boolean isMoved() {
        return !originalRect.isEmpty();
    }

    public void resetPosition() {
        // Starts a 200 ms translate animation from the current top to the saved top, while the
        // layout itself jumps back to the saved bounds at once. Clearing the rect marks the child
        // as at rest for the next pull.
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                contentView.getTop(), originalRect.top);
        anim.setDuration(200);
        contentView.startAnimation(anim);
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops the view from scrolling by itself to bring a focused or resized
        // child's rect on screen.
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ev.getRawX();
                lastRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                int currentEventRawY = (int) ev.getRawY();
                // Once the finger is more than mTouchSlop away vertically from the down point, the
                // gesture is taken from the children so this view's onTouchEvent receives it.
                if (Math.abs(currentEventRawY - lastRawY) > mTouchSlop) {
                    return true;
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        View view = getChildAt(getChildCount() - 1);

        // diff is how far the last child's bottom still lies below the visible bottom. With bottom
        // 1500, height 1000 and scrollY 500, diff is 0 and super is skipped. NestedScrollView
        // notifies its scroll-change listener from onScrollChanged, so that notification is
        // dropped at the bottom.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));// 偏移量：滚轮最下端和
        if (diff > 0) {
            super.onScrollChanged(x, y, oldX, oldY);
        }
    }
}

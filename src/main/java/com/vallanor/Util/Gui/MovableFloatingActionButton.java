package com.vallanor.Util.Gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * FAB the user can drag within its parent. A near-still tap stays a click, and after a drag it
 * slides to the nearest edge, 15 px in from it.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    private float dX, dY;
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
    private float downRawX, downRawY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only forwards to the superclass. The annotation silences the restricted-API lint check for
     * this call.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void init(){
        this.setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:

                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                // Offset between the view's position and the raw finger position, so the view
                // keeps the same grab point while moving.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                return true; // Consumed

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // Clamped to 0 .. parent size minus view size, which keeps the whole button inside
                // the parent.
                float newX = motionEvent.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                float newY = motionEvent.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // Zero duration makes the view follow the finger without lag.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true; // Consumed

            case MotionEvent.ACTION_UP:

                float upRawX = motionEvent.getRawX();
                float upRawY = motionEvent.getRawY();

                // A move under 10 px on both axes counts as a tap. If performClick returns false,
                // it is handled as a drag and snapped.
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // A click that was handled; otherwise treat it as a drag
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE && performClick()) {
                    return true;
                } else { // A drag

                    View viewParent2 = (View)view.getParent();
                    float destinationY = view.getY();
                    float destinationX = view.getX();
                    // Figure out which edges are closer
                    float distToTop = view.getY() - (viewParent2.getTop());
                    float distToBottom = viewParent2.getBottom() - view.getY();
                    float distToLeft = view.getX() - (viewParent2.getLeft());
                    float distToRight = viewParent2.getRight() - view.getX();
                    float minVerDistance, minHorDistance;
                    minVerDistance = Math.min(distToTop, distToBottom);
                    minHorDistance = Math.min(distToLeft, distToRight);



                    if (minHorDistance > minVerDistance) {

                        // If the vertical distance is shortest, animate to the closest of the top and bottom edges.
                        if (view.getY() > viewParent2.getHeight()/2) {


                            // Snap to the bottom, capped at parent height minus view height, then
                            // 15 px up. A parent 1000 high at top 0 with a 56 px view gives 944 -
                            // 15 = 929.
                            destinationY = viewParent2.getBottom() - view.getHeight();

                            destinationY = Math.min(
                                    viewParent2.getHeight() - view.getHeight(),
                                    destinationY);
                            destinationY  -= 15;
                        } else {

                            destinationY = Math.max(0,
                                viewParent2.getTop()) + 15;
                        }

                        // While snapping vertically, keep the button at least 15 px from the side
                        // edges.
                        if(view.getX() + viewParent2.getLeft() < 15){
                            destinationX = viewParent2.getLeft() + 15;
                        }
                        if(viewParent2.getRight() - view.getX() - view.getWidth() <15){
                            destinationX = viewParent2.getRight() - view.getWidth() - 15;
                        }

                    } else {

                        // If the horizontal distance is shortest, animate to the closest of the left and right edges.
                        if (view.getX() > viewParent2.getWidth()/2) {

                            // Snap to the right edge, then 15 px in.
                            destinationX = Math.max(0,
                                viewParent2.getRight() - view.getWidth());
                            destinationX  -= 15;
                        } else {


                            destinationX = Math.min(
                                    viewParent2.getWidth() - view.getWidth(),
                                (viewParent2.getLeft())) + 15;

                        }

                        // While snapping horizontally, keep at least 15 px from the top and
                        // bottom.
                        if(view.getY() + viewParent2.getTop() < 15){
                            //FAB too close to top
                            destinationY = viewParent2.getTop() + 15;
                        }
                        if(viewParent2.getBottom()
                                - view.getY() - view.getHeight() <15){
                            //FAB too close to bottom
                            destinationY = viewParent2.getBottom() - view.getHeight() - 15;
                        }
                    }

                    // A 400 ms slide makes the snap visible, unlike the instant moves during the
                    // drag.
                    view.animate()
                            .x(destinationX)
                            .y(destinationY)
                            .setDuration(400)
                            .start();

                }


                // A drag ends here and returns false below.
                break;

            default:
                // Other actions, such as cancel, go to the FAB's own touch handling.
                return super.onTouchEvent(motionEvent);

        }

        return false;
    }


}

/*
 * A RelativeLayout that the user can drag around inside its parent and tap like a button.
 * Inflation calls onFinishInflate, which registers the view as its own touch listener and builds a
 * GestureDetector; a view built in code and never inflated gets neither. onTouch records the raw
 * pointer position on down, moves the view by the raw delta on each move through updatePosition,
 * and passes every event to the detector so that a confirmed single tap reaches the stored click
 * listener. All position reads and writes go through the overridden getX/setX/getY/setY, which use
 * the framework's coordinates on API 11 and later and layout margins below that.
 */
package com.jaldevel.drive.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class FloatLayout extends RelativeLayout implements View.OnTouchListener{
    /**
     * Created in onFinishInflate. It receives every touch event so that taps are recognised while
     * dragging is handled separately.
     */
    private GestureDetector mGestrueDetector;
    /**
     * Pixels kept free below the view when the vertical position is clamped; 0 lets the view reach
     * the parent's bottom edge.
     */
    private float mDistanceToBottom = 0;
    
    private OnClickListener mClickListener;
    
    /**
     * Raw screen coordinates of the previous event. They are reset on down and updated after each
     * move, so every move applies only the increment since the last event.
     */
    private float mLastY;

    private float mLastX;

    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overrides View's setter without calling super, so the base click handling is never armed;
     * the listener fires only from onSingleTapConfirmed.
     */
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }
    
    public void setDistanceToBottom(float distance) {
        mDistanceToBottom = distance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnTouchListener(this);
        // A single tap is confirmed only after the detector rules out a double tap. A pointer that
        // moves past the touch slop is not counted as a tap, so dragging does not click.
        mGestrueDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mClickListener != null) {
                    mClickListener.onClick(FloatLayout.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down only stores the starting point; the view does not move until the first move event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getRawX();
            mLastY = event.getRawY();
            animatePressDown();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The position is updated before the stored point is replaced, so the delta is
            // measured from the previous event.
            updatePosition(event);
            mLastX = event.getRawX();
            mLastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            animatePressUp();
        }
        mGestrueDetector.onTouchEvent(event);
        // Returning true consumes the gesture, so this view keeps receiving the later move and up
        // events.
        return true;
    }

    /**
     * The delta uses raw screen coordinates, so moving the view does not change the reference
     * point. For example, x 100 with rawX going from 300 to 320 gives 120, clamped to [0, parent
     * width - width].
     */
    public void updatePosition(MotionEvent event) {
        View parentView = (View) getParent();
        // keep the view inside the parent, leaving mDistanceToBottom free at the bottom
        float tempX = getX() + (event.getRawX() - mLastX);
        if (tempX < 0) {
            tempX = 0;
        } else if (tempX > parentView.getWidth() - getWidth()) {
            tempX = parentView.getWidth() - getWidth();
        }
        setX(tempX);

        float tempY = getY() + (event.getRawY() - mLastY);
        if (tempY < 0) {
            tempY = 0;
        } else if (tempY > parentView.getHeight() - getHeight() - mDistanceToBottom) {
            tempY = parentView.getHeight() - getHeight() - mDistanceToBottom;
        }
        setY(tempY);
    }
    
    /**
     * View.setX, setY, getX and getY exist from API 11 on; earlier versions fall back to margins.
     */
    private boolean aboveHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    @Override
    public void setX(float x) {
        if (aboveHoneyComb()) { // 3.0+
            super.setX(x);
        } else {
            // Below API 11, x is stored as a right margin equal to the parent's right edge minus
            // the width minus x. With a parent right edge of 480, a width of 100 and x of 120, the
            // margin is 260; getX reverses this as 480 - 100 - 260 = 120.
            LayoutParams lp = (LayoutParams) getLayoutParams();
            View parentView = (View) getParent();
            int rightMargin = parentView.getRight() - getWidth() - Math.round(x);
            lp.rightMargin = rightMargin;
            setLayoutParams(lp);
        }
    }
    
    @Override
    public void setY(float y) {
        if (aboveHoneyComb()) { // 3.0+
            super.setY(y);
        } else {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            // The vertical position is the top margin, rounded to whole pixels.
            lp.topMargin = Math.round(y);
            setLayoutParams(lp);
        }
    }
    
    @Override
    public float getX() {
        if (aboveHoneyComb()) { // 3.0+
            return super.getX();
        } else {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            View parentView = (View) getParent();
            int rightMargin = lp.rightMargin;
            return parentView.getRight() - getWidth() - rightMargin;
        }
    }
    
    @Override
    public float getY() {
        if (aboveHoneyComb()) { // 3.0+
            return super.getY();
        } else {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            return lp.topMargin;
        }
    }

    private void animatePressUp() {
    }

    private void animatePressDown() {
    }
}

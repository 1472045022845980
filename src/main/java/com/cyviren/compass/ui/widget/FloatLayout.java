/*
 * A RelativeLayout that the user can drag with one finger while it stays inside its parent, and
 * whose single tap is reported as a click. onTouch records the previous raw pointer position and,
 * on each move, calls updatePosition, which adds the finger's delta to getX/getY, clamps the
 * result and writes it back through setX/setY. From API 11 these use the view's own x/y; below
 * that they are emulated with RelativeLayout margins, so the layout params must be
 * RelativeLayout.LayoutParams. Touch handling is wired only in onFinishInflate, so instances never
 * inflated from XML get none of it.
 */
package com.cyviren.compass.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 解决浮动布局兼容性问题
 */
public class FloatLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Raw screen coordinates of the previous touch event; each move shifts the view by the
     * difference from them.
     */
    private float mLastY;
    private float mLastX;

    private GestureDetector mGestrueDetector;
    private OnClickListener mClickListener;
    /**
     * Space at the bottom of the parent that updatePosition keeps clear; with 0 the view can reach
     * the parent's bottom edge.
     */
    private float mDistanceToBottom = 0; //浮动窗到屏幕底部的距离

    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean aboveHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getX() {
        if (aboveHoneyComb()) {
            return super.getX();
        } else {
            // Below API 11, x is derived from the right margin: parent right 1080, width 200 and
            // rightMargin 40 give 840.
            RelativeLayout.LayoutParams rlp = (LayoutParams) getLayoutParams();
            return ((View) getParent()).getRight() - getWidth() - rlp.rightMargin;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getY() {
        if (aboveHoneyComb()) {
            return super.getY();
        } else {
            RelativeLayout.LayoutParams rlp = (LayoutParams) getLayoutParams();
            return rlp.topMargin;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 设置触摸监听器
        setOnTouchListener(this);

        // 初始化手势探测器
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
        // The down position becomes the base for the first move delta.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getRawX();
            mLastY = event.getRawY();
            animatePressDown();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 处理拖动事件
            // The position is updated before mLastX/mLastY are refreshed, so the delta is measured
            // from the previous event.
            updatePosition(event);
            mLastX = event.getRawX();
            mLastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            animatePressUp();
        }

        mGestrueDetector.onTouchEvent(event);

        // Returning true keeps the gesture coming here and skips the view's own onTouchEvent, so
        // clicks come only from the gesture detector.
        return true;
    }

    private void animatePressDown() {
    }

    private void animatePressUp() {
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored here rather than passed to super, so taps reach it through the gesture detector
        // and not through View's click handling.
        mClickListener = l;
    }

    public void setDistanceToBottom(float distanceToBottom) {
        this.mDistanceToBottom = distanceToBottom;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setX(float x) {
        if (aboveHoneyComb()) {
            super.setX(x);
        } else {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            // Inverse of the getX fallback: x 840 with parent right 1080 and width 200 gives
            // rightMargin 40.
            lp.rightMargin = ((View) getParent()).getRight() - getWidth() - Math.round(x);
            setLayoutParams(lp);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setY(float y) {
        if (aboveHoneyComb()) {
            super.setY(y);
        } else {
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.topMargin = Math.round(y);
            setLayoutParams(lp);
        }
    }

    /**
     * 更新浮动窗位置
     */
    public void updatePosition(MotionEvent event) {
        View parent = (View) getParent();
        float newX = getX() + (event.getRawX() - mLastX);
        float newY = getY() + (event.getRawY() - mLastY);

        // x is kept between 0 and parent width minus own width.
        if (newX < 0) {
            // 超出屏幕左边定时
            newX = 0;
        } else if (newX > parent.getWidth() - getWidth()) {
            // 超过屏幕右边界时
            newX = parent.getWidth() - getWidth();
        }
        setX(newX);

        // With parent height 1920, own height 300 and mDistanceToBottom 200, y is limited to the
        // range 0 to 1420.
        if (newY < 0) {
            // 超出屏幕上边时
            newY = 0;
        } else if (newY > parent.getHeight() - getHeight() - mDistanceToBottom) {
            // 超出屏幕下边时
            newY = parent.getHeight() - getHeight() - mDistanceToBottom;
        }
        setY(newY);
    }

}

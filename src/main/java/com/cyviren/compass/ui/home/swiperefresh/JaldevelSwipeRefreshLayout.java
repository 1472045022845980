/*
 * Keeps the swipe-refresh layout from taking gestures that turn mainly sideways, so an inner
 * horizontal scroller such as a ViewPager can handle them. onInterceptTouchEvent records where the
 * finger went down, compares each move against that point, and sets a flag once sideways travel
 * wins; the flag holds until up or cancel.
 */
package com.cyviren.compass.ui.home.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JaldevelSwipeRefreshLayout extends CustomSwipeRefreshLayout {

    private float startX;
    private float startY;
    /**
     * Set once the current gesture is judged horizontal; cleared on down, up and cancel.
     */
    private boolean mIsVpDragger;

    public JaldevelSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JaldevelSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    // 已经是左右拖动啦， 不交给 Swipe 动了，让给内层 viewPager
                    // 不然 ViewPager 就作不了妖了
                    return false;
                }
                // 获取当前手指位置
                float endY = ev.getY();
                float endX = ev.getX();
                // E.g. down at (100, 200) and move to (130, 210): distanceX 30 beats distanceY 10,
                // so the gesture is marked horizontal if 30 also exceeds mTouchSlop.
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 如果X轴位移大于Y轴位移，则不拦截事件，交给内层控件处理
                if (distanceX > mTouchSlop &&  distanceX > distanceY) {
                    // 标记为左右拖动，不拦截
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }

        // Down, up, cancel and vertical-dominant moves still go to the parent's intercept logic.
        return super.onInterceptTouchEvent(ev);
    }
}

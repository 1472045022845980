package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on the player into gestures: a drag is classed once, on its first move, as
 * vertical on the left half (brightness), vertical on the right half (volume) or horizontal
 * (seek), and reported one step per {@link #STEP_DP} dp moved; a fling seeks; a double tap on the
 * left or right third skips back or forward, elsewhere it is a plain double click.
 */
public class VideoGestureObserve implements View.OnTouchListener {

    public interface VideoGestureListener {
        void onGestureBegin();

        void onGestureCancel();

        void onGestureComplete();

        void onSingleTapConfirmed();

        void onDoubleClick();

        void onFastBack();

        void onFastForward();

        void onFlingToLeft();

        void onFlingToRight();

        void onScrollMoveToUpLeftScreen();

        void onScrollMoveToUpRightScreen();

        void onScrollMoveToDownLeftScreen();

        void onScrollMoveToDownRightScreen();

        void onScrollMoveToRight();

        void onScrollMoveToLeft();

        void onHorizontalScrollComplete();
    }

    private static final int STEP_DP = 8;
    private static final int NONE = 0;
    private static final int LEFT_VERTICAL = 1;
    private static final int RIGHT_VERTICAL = 2;
    private static final int HORIZONTAL = 3;

    private final VideoGestureListener mListener;
    /** Gesture mode of the caller; the player passes 0 (all gestures). */
    private final int mMode;
    private final GestureDetector mDetector;
    private final float mStep;
    private final int mMinFlingVelocity;
    private int mScrollType = NONE;
    private float mPending;
    private int mViewWidth;

    public VideoGestureObserve(Context context, VideoGestureListener listener, int mode) {
        mListener = listener;
        mMode = mode;
        mStep = STEP_DP * context.getResources().getDisplayMetrics().density;
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrollType = NONE;
                mPending = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mListener.onSingleTapConfirmed();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float third = mViewWidth / 3f;
                if (mViewWidth > 0 && e.getX() < third) {
                    mListener.onFastBack();
                } else if (mViewWidth > 0 && e.getX() > 2 * third) {
                    mListener.onFastForward();
                } else {
                    mListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScrollType == NONE) {
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        float x = e1 != null ? e1.getX() : e2.getX();
                        mScrollType = x < mViewWidth / 2f ? LEFT_VERTICAL : RIGHT_VERTICAL;
                    } else {
                        mScrollType = HORIZONTAL;
                    }
                    mListener.onGestureBegin();
                }
                // distanceX/Y are last minus current: positive means a move left or up.
                mPending += mScrollType == HORIZONTAL ? -distanceX : distanceY;
                while (Math.abs(mPending) >= mStep) {
                    boolean positive = mPending > 0;
                    mPending += positive ? -mStep : mStep;
                    dispatchStep(positive);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mScrollType == HORIZONTAL && Math.abs(velocityX) > Math.abs(velocityY)
                        && Math.abs(velocityX) > mMinFlingVelocity) {
                    if (velocityX > 0) {
                        mListener.onFlingToRight();
                    } else {
                        mListener.onFlingToLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void dispatchStep(boolean positive) {
        switch (mScrollType) {
            case LEFT_VERTICAL:
                if (positive) {
                    mListener.onScrollMoveToUpLeftScreen();
                } else {
                    mListener.onScrollMoveToDownLeftScreen();
                }
                break;
            case RIGHT_VERTICAL:
                if (positive) {
                    mListener.onScrollMoveToUpRightScreen();
                } else {
                    mListener.onScrollMoveToDownRightScreen();
                }
                break;
            case HORIZONTAL:
                if (positive) {
                    mListener.onScrollMoveToRight();
                } else {
                    mListener.onScrollMoveToLeft();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mViewWidth = v.getWidth();
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mScrollType != NONE && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            if (action == MotionEvent.ACTION_CANCEL) {
                mListener.onGestureCancel();
            } else {
                if (mScrollType == HORIZONTAL) {
                    mListener.onHorizontalScrollComplete();
                }
                mListener.onGestureComplete();
            }
            mScrollType = NONE;
        }
        return handled;
    }
}
